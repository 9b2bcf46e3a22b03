package org.slf4j.impl;

/**
 * Stand-in for the app maker's slf4j binding for Android (not served by any registry): decides
 * which log calls reach the Android log. Levels are android.util.Log's (VERBOSE 2 to ASSERT 7).
 */
public interface NLslfLogControl {
    boolean isLoggable(String tag, int level);
}
