/*
 * Rate trigger met once the app is a configured number of days past install and has been opened
 * enough times; the targets come from config and default to 7 days and 10 opens.
 */
package com.garlavo.engine.rating;

import android.content.Context;

import com.garlavo.cipher.ConfigValues;

/**
 * Trigger by means of a number of app launches (or opens).
 */
class LaunchTrigger implements RateTrigger {

    private Context context;
    private int appOpensTarget;
    private int daysTarget;


    /**
     * Creates an instance.
     *
     * @param context
     *            Context needed for access to preferences.
     */
    LaunchTrigger(Context context) {
        this.context = context.getApplicationContext();
        appOpensTarget = ConfigValues.getInt(RatingStore.getConfig("appOpens"), 10);
        daysTarget = ConfigValues.getInt(RatingStore.getConfig("daysUsed"), 7);
    }


    @Override
    public String getId() {
        // The id is fixed, so AppRater accepts only one LaunchTrigger.
        return "android_rate_trigger_launch";
    }


    @Override
    public boolean isMet() {
        return daysReached() && opensReached();
    }


    @Override
    public void recordEvent() {
        // When RatingStore reports a new day, resetDays runs before the open count is incremented.
        if (RatingStore.isNewDay(context)) {
            RatingStore.resetDays(context);
        }
        int opens = RatingStore.getAppOpens(context);
        RatingStore.setAppOpens(context, ++opens);
    }


    @Override
    public void reset() {
        RatingStore.clearCounters(context);
    }


    private boolean opensReached() {
        return RatingStore.getAppOpens(context) >= appOpensTarget;
    }


    private boolean daysReached() {
        // Measured from the install time, not from the days on which the app was opened.
        return RatingStore.hasElapsedDays(RatingStore.getInstallTime(context), daysTarget);
    }

}
