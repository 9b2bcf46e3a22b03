/*
 * Keeps the counters and flags for the rating prompt in one private preferences file, and builds
 * the prompt dialog. The install time is stored lazily on first read, and days are counted by the
 * UTC day index since the epoch. Snoozing and disabling decide whether the prompt may show.
 * Settings come from the configuration look-up of the rating endpoint.
 */
package com.garlavo.engine.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;

import java.util.Date;

/**
 * The rating state, kept in the preferences "nl_app_rating", and the rating prompt.
 */
final class RatingStore {

    static final String KEY_INSTALL_TIME = "installTime";
    static final String KEY_APP_OPENS = "appOpens";
    static final String KEY_DAYS_USED = "daysUsed";
    static final String KEY_LAST_DAY = "lastDay";
    static final String KEY_PROMPT_DISABLED = "promptDisabled";
    static final String KEY_SNOOZED_AT = "snoozedAt";
    static final String KEY_RATING_ENABLED = "ratingEnabled";
    /**
     * 86,400,000 ms. Day indexes are whole multiples of this since the epoch, so a day boundary
     * falls at midnight UTC.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private RatingStore() {
    }

    /**
     * A setting of the rating endpoint "nl.app.rating".
     */
    static String getConfig(String key) {
        // Reads the endpoint's params, so a setting is found even when the endpoint is disabled.
        return LocalizationTable.getValue("nl.app.rating", key);
    }

    /**
     * Whether the rating state predates the present install: the package was installed the given
     * number of days ago (0 when unknown), but the state was started earlier, e.g. restored from a
     * backup of an earlier install.
     */
    static boolean isDelayElapsed(Context context, int installDays) {
        // Example: installDays 3 needs the stored install time to be at least 4 days old, and
        // installDays 0 always gives false. On fresh preferences the first call stores the current
        // time, so it gives false then too.
        return installDays > 0 && hasElapsedDays(getInstallTime(context), installDays + 1);
    }

    static void disablePrompt(Context context) {
        getEditor(context).putBoolean(KEY_PROMPT_DISABLED, true).apply();
    }

    static void snoozePrompt(Context context) {
        getEditor(context).putLong(KEY_SNOOZED_AT, System.currentTimeMillis()).apply();
    }

    /**
     * Not disabled, and a day has passed since the last snooze.
     */
    static boolean canPrompt(Context context) {
        // A snooze time of 0, the default, counts as long past, so a prompt that was never snoozed
        // may show.
        return !getPreferences(context).getBoolean(KEY_PROMPT_DISABLED, false)
                && hasElapsedDays(getPreferences(context).getLong(KEY_SNOOZED_AT, 0), 1);
    }

    static String getInstallDate(Context context) {
        // Date.toString uses the device's default time zone. This call also stores the current
        // time when no install time is saved.
        return new Date(getInstallTime(context)).toString();
    }

    /**
     * The time the rating state was first read, taken as the install time.
     */
    static long getInstallTime(Context context) {
        long time = getPreferences(context).getLong(KEY_INSTALL_TIME, 0);
        // 0 marks a missing value, so the first read both stores and returns the current time.
        if (time == 0) {
            time = System.currentTimeMillis();
            getEditor(context).putLong(KEY_INSTALL_TIME, time).apply();
        }
        return time;
    }

    static boolean hasElapsedDays(long since, int days) {
        // days is widened to long when multiplied by DAY_MS, so large day counts do not overflow
        // int arithmetic.
        return System.currentTimeMillis() - since >= days * DAY_MS;
    }

    static int getDaysUsed(Context context) {
        return getPreferences(context).getInt(KEY_DAYS_USED, 0);
    }

    static boolean isNewDay(Context context) {
        // The default -1 never matches a day index, so a first run counts as a new day.
        return getPreferences(context).getLong(KEY_LAST_DAY, -1) != System.currentTimeMillis() / DAY_MS;
    }

    /**
     * Starts the day counter on today, counting it as one more day used.
     */
    static void resetDays(Context context) {
        // Writes today's index and the incremented count in one edit.
        getEditor(context).putLong(KEY_LAST_DAY, System.currentTimeMillis() / DAY_MS)
                .putInt(KEY_DAYS_USED, getDaysUsed(context) + 1).apply();
    }

    static int getAppOpens(Context context) {
        return getPreferences(context).getInt(KEY_APP_OPENS, 0);
    }

    static void setAppOpens(Context context, int opens) {
        getEditor(context).putInt(KEY_APP_OPENS, opens).apply();
    }

    static void clearCounters(Context context) {
        // Only the usage counters are cleared; the install time, the snooze time and the disabled
        // and enabled flags stay.
        getEditor(context).remove(KEY_APP_OPENS).remove(KEY_DAYS_USED).remove(KEY_LAST_DAY).apply();
    }

    static void setRatingEnabled(Context context, boolean enabled) {
        getEditor(context).putBoolean(KEY_RATING_ENABLED, enabled).apply();
    }

    static boolean isRatingEnabled(Context context) {
        // Rating stays on unless it has been turned off explicitly.
        return getPreferences(context).getBoolean(KEY_RATING_ENABLED, true);
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("nl_app_rating", Context.MODE_PRIVATE);
    }

    static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    static Intent getMarketIntent(Context context) {
        // Built from the app's own package name; the intent is only built here, not started.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * The prompt, with its texts from the configuration. "Rate now" goes to onRate, which opens
     * the market and reports status 3 (tracked as RATENOW); "No thanks" goes to onDecline, status
     * 1 (CANCEL).
     */
    static Dialog createPromptDialog(Activity activity, final AppRater.PromptCallback callback, int theme) {
        // Returns the dialog without showing it. The neutral button goes to onRemindLater. Texts
        // come through LocalizationLookup, so a missing text shows its key.
        return new AlertDialog.Builder(activity, theme)
                .setTitle(LocalizationLookup.getString("nl.rating.title"))
                .setMessage(LocalizationLookup.getString("nl.rating.message"))
                .setPositiveButton(LocalizationLookup.getString("nl.rating.ratenow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRate();
                    }
                })
                .setNeutralButton(LocalizationLookup.getString("nl.rating.remindlater"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRemindLater();
                    }
                })
                .setNegativeButton(LocalizationLookup.getString("nl.rating.nothanks"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDecline();
                    }
                })
                .create();
    }
}
