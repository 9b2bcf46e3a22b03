package com.garlavo.engine.rating;

/**
 * Defines the methods for determining whether or not to prompt the user to rate.
 */
public interface RateTrigger {

    /**
     * Get the identifier of the current trigger.
     *
     * @return the identifier of the trigger. It shall be unique in the SharedPreferences. If it's empty or duplicated, you cannot add this trigger to the statistics.
     */
    String getId();

    /**
     * Determine whether the current status is met the condition.
     */
    boolean isMet();

    /**
     * Record a user event toward the rating of the app.
     */
    void recordEvent();

    /**
     * Reset user's data, typically all counters and flags.
     */
    void reset();
}
