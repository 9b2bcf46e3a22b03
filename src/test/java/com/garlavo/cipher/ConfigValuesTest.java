/*
 * Checks that the ConfigValues parsers return the default on null, empty, fractional, out-of-range
 * or unrecognized input, and 0 or false when no default is given; surrounding spaces are trimmed.
 */
package com.garlavo.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigValuesTest {

    @Test
    public void badNumbersGiveTheDefault() {
        assertEquals(0, ConfigValues.parseInt(null));
        assertEquals(640, ConfigValues.parseInt("", 640));
        assertEquals(10, ConfigValues.getInt("12.5", 10));
        // 99999999999 is outside the int range, so the default -1 comes back.
        assertEquals(-1, ConfigValues.parseInt("99999999999", -1));
        assertEquals(5400, ConfigValues.toInt("abc", 5400));
        assertEquals(12, ConfigValues.parseInt(" 12 ", 0));
        assertEquals(0L, ConfigValues.parseLong("1s"));
    }

    @Test
    public void unknownWordsGiveTheDefault() {
        // "yes" and "1" are not recognized, so they give the default (true here, false when none
        // is given), while " FALSE " is read as false after trimming.
        assertTrue(ConfigValues.toBoolean("yes", true));
        assertFalse(ConfigValues.getBoolean(" FALSE ", true));
        assertFalse(ConfigValues.parseBoolean("1"));
        assertFalse(ConfigValues.toBoolean(null));
        assertFalse(ConfigValues.getFlag("no.such.flag"));
    }
}
