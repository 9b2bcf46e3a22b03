/*
 * Supplies a DateFormat set up with a given pattern, time zone and locale.
 */
package com.garlavo.common.parser.type;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public interface DateFormatProvider {
    DateFormat createDateFormat(String pattern, TimeZone timeZone, Locale locale);
}
