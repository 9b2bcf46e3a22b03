/*
 * Hands out SimpleDateFormat objects cached per thread: one thread reuses the same object for the
 * same pattern, zone and locale, and threads never share one.
 */
package com.garlavo.common.parser.type;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ThreadLocalDateFormatProvider implements DateFormatProvider {
    /**
     * Each thread's map is held through a SoftReference, so the garbage collector may clear it
     * under memory pressure and the next call starts a new empty map.
     */
    private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> formatCache = new ThreadLocal<>();

    @Override
    public DateFormat createDateFormat(String pattern, TimeZone timeZone, Locale locale) {
        SoftReference<Map<String, SimpleDateFormat>> refToCache = formatCache.get();
        Map<String, SimpleDateFormat> cacheOfThread = refToCache != null ? refToCache.get() : null;
        if (cacheOfThread == null) {
            cacheOfThread = new HashMap<>();
            formatCache.set(new SoftReference<Map<String, SimpleDateFormat>>(cacheOfThread));
        }
        // Keys such as "yyyy-MM-dd|UTC|en_US" keep formats apart when the pattern, zone ID or
        // locale differ.
        String key = pattern + "|" + timeZone.getID() + "|" + locale;
        SimpleDateFormat format = cacheOfThread.get(key);
        if (format == null) {
            // The cached object itself is returned, so a caller's changes to it, such as
            // setLenient, persist for later calls on the same thread.
            format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(timeZone);
            cacheOfThread.put(key, format);
        }
        return format;
    }

}
