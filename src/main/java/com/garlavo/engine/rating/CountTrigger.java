package com.garlavo.engine.rating;

import android.content.Context;

/**
 * The counter trigger implementation.
 */
public class CountTrigger implements RateTrigger {

    private Context context;
    private String key;
    private int target;

    /**
     * Creates a count trigger.
     *
     * @param context Context used to get shared preferences.
     * @param key     The key for shared preferences, also used as the trigger id.
     * @param target  The target value to reach in order to trigger the rating.
     */
    public CountTrigger(Context context, String key, int target) {
        // The application context is kept so the trigger does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.key = key;
        this.target = target;
    }

    /**
     * Get the current count for this trigger.
     *
     * @return The current count.
     */
    public int getCount() {
        // The count lives in the rating preferences under the trigger id. An absent entry reads as
        // 0, and nothing in this class increments it.
        return RatingStore.getPreferences(context).getInt(getId(), 0);
    }

    /**
     * Get the target for this trigger.
     *
     * @return The target.
     */
    public int getTarget() {
        return target;
    }

    @Override
    public String getId() {
        return key;
    }

    @Override
    public boolean isMet() {
        // A target of 0 or less is met at once, even with no stored count.
        return getCount() >= target;
    }

    @Override
    public void recordEvent() {

        // does nothing by default.

    }

    @Override
    public void reset() {
        RatingStore.getEditor(context).remove(getId()).apply();
    }

}
