package com.garlavo.engine.application.manager;

import android.app.Application;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.AppConfig;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Holds the app-wide time zones and locales used to parse and format dates, kept in line with the
 * "timezone" and "timezone_format" config values.
 */
public class DateManager extends AppComponent {
    /**
     * The epoch date without GMT offset (1970 January 1st 00:00 UTC).
     */
    public static final Date EPOCH = new Date(0);

    /**
     * Volatile so any thread sees the latest reference without locking; setters replace the whole
     * value.
     */
    private volatile Locale parseLocale = Locale.US;
    private volatile Locale formatLocale = Locale.US;
    /**
     * Device default until onPostInit applies the config.
     */
    private volatile TimeZone timeZone = TimeZone.getDefault();
    private volatile TimeZone formatTimeZone = TimeZone.getDefault();

    private Set<DateChangeListener> listeners;

    /**
     * Gets the <tt>DateManager</tt> component instance.
     *
     * @return The <tt>DateManager</tt> component instance.
     */
    public static DateManager getInstance() {
        return (DateManager) ComponentRegistry.get("lib.manager.date");
    }

    @Override
    protected void onPostInit(Application application) {
        super.onPostInit(application);

        // Applied once now and again on every config change, so the zones come from config before
        // the first change event arrives.
        applySettings(ConfigManager.getInstance());

        ConfigManager.getInstance().addListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigChanged(ConfigManager source, AppConfig config,
                                        boolean fromSavedCache) {
                applySettings(source);
            }
        });
    }

    /**
     * A missing "timezone" falls back to "US/Eastern"; "USE_LOCAL" or "default", in any case,
     * selects the device zone. A missing "timezone_format" reuses the parse zone.
     */
    protected void applySettings(ConfigManager source) {
        String timeZoneName = ConfigManager.LocalizationTable.getValue("timezone");
        String timeZoneNameToFormat = ConfigManager.LocalizationTable.getValue("timezone_format");

        // TimeZone. We must have one.
        if (timeZoneName == null) {
            timeZoneName = "US/Eastern";
        }

        TimeZone timeZone;
        if ("USE_LOCAL".equalsIgnoreCase(timeZoneName) ||
                "default".equalsIgnoreCase(timeZoneName)) {
            timeZone = TimeZone.getDefault();
        } else {
            // TimeZone.getTimeZone returns GMT for an unknown ID instead of failing, so a
            // misspelled config value gives GMT.
            timeZone = TimeZone.getTimeZone(timeZoneName);
        }

        TimeZone formatTimeZone;
        if (timeZoneNameToFormat != null) {
            if ("USE_LOCAL".equalsIgnoreCase(timeZoneNameToFormat) ||
                    "default".equalsIgnoreCase(timeZoneNameToFormat)) {
                formatTimeZone = TimeZone.getDefault();
            } else {
                formatTimeZone = TimeZone.getTimeZone(timeZoneNameToFormat);
            }
        } else {
            formatTimeZone = timeZone;
        }

        // Old values are kept so listeners hear only about an actual change.
        final TimeZone oldTimeZone = this.timeZone;
        final TimeZone oldFormatTimeZone = this.formatTimeZone;

        // The two writes are separate, so another thread can briefly see the new parse zone with
        // the old format zone.
        this.timeZone = timeZone;
        this.formatTimeZone = formatTimeZone;

        notifyTimeZoneChanged(oldTimeZone, timeZone, oldFormatTimeZone, formatTimeZone);
    }

    /**
     * Sets the locale used to format date. Falls back to <tt>Locale.getDefault()</tt> when
     * <tt>null</tt> is given.
     *
     * @param locale The locale to set to.
     */
    public void setFormatLocale(Locale locale) {
        // Null gives the device locale, not the initial Locale.US.
        this.formatLocale = (locale != null ? locale : Locale.getDefault());
    }

    /**
     * Gets the locale used to parse date.
     *
     * @return The locale.
     */
    public Locale getParseLocale() {
        return parseLocale;
    }

    /**
     * Gets the locale used to format date.
     *
     * @return The locale.
     */
    public Locale getFormatLocale() {
        return formatLocale;
    }

    /**
     * Gets the time zone used to parse date.
     *
     * @return The time zone.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Gets the time zone used to format date.
     *
     * @return The time zone.
     */
    public TimeZone getFormatTimeZone() {
        return formatTimeZone;
    }

    /**
     * Parses string as date with optional time zone and locale. The format is specified in Java
     * date format.
     *
     * @param dateStr    The date string.
     * @param format     The date format.
     * @param timeZone   The time zone.
     * @param parseLocale The locale to set date format symbols.
     * @return The parsed date or <tt>null</tt> if the string could not be parsed in defined format.
     */
    public final Date parseDate(String dateStr, String format, TimeZone timeZone, Locale parseLocale) {
        // Check arguments.
        if (dateStr == null || dateStr.length() == 0) {
            // Null or empty input returns null without looking at the format.
            return null;
        }

        // A null zone or locale falls back to the parse settings, not the format settings.
        DateFormat parseFormat = getParseFormat(format, timeZone, parseLocale);

        if (parseFormat != null) {
            // Parse date.
            try {
                // DateFormat.parse(String) may stop before the end of the text, so trailing
                // characters do not make it fail.
                return parseFormat.parse(dateStr);
            } catch (ParseException e) {
                // Ignored.
            }
        }

        // Failed.
        return null;
    }

    /**
     * Formats date to text with optional time zone and format locale. The format is specified in
     * Java date format.
     *
     * @param date       The date to format.
     * @param format     The format to use.
     * @param timeZone   The time zone used to format.
     * @param formatLocale The locale used to format numbers, date symbols, etc.
     * @return The formatted date string or <tt>null</tt> if the date or format is <tt>null</tt>.
     */
    public final String formatDate(Date date, String format, TimeZone timeZone, Locale formatLocale,
                                   CaseMode formatCase) {
        // Check arguments.
        if (date == null || date == EPOCH || format == null || format.length() == 0) {
            // EPOCH is rejected by identity only; a separate Date(0) is still formatted. A null or
            // empty format also returns null.
            return null;
        }
        formatCase = (formatCase != null ? formatCase : CaseMode.NORMAL);
        // Case conversion uses the same locale as formatting, since casing rules differ between
        // locales.
        formatLocale = (formatLocale != null ? formatLocale : getFormatLocale());

        // Format to string.
        return formatCase.applyCase(getFormatFormat(format, timeZone, formatLocale)
                                            .format(date), formatLocale);
    }

    /**
     * Reformats date string. This is a shortcut for:<br/>
     * parseDate(dateStr, inFormat);<br/>
     * formatDate(result, outFormat);
     *
     * @param dateStr   The date string to reformat.
     * @param inFormat  The format of date string to be reformatted.
     * @param outFormat The output format of reformatted date string.
     * @return The reformatted date string or <tt>null</tt> if failed to parse input date string.
     */
    public final String reformatDate(String dateStr, String inFormat, String outFormat) {
        // Parsing uses the parse zone and locale, formatting the format zone and locale, so the
        // text moves between zones. With "timezone" US/Eastern at UTC-5 and "timezone_format" UTC,
        // "10:00" in "HH:mm" becomes "15:00". A parse failure gives null.
        Date date = parseDate(dateStr, inFormat, null, null);
        return formatDate(date, outFormat, null, null, null);
    }

    /**
     * Get a parse format from cache to be used to parse date strings. The format is specified in
     * Java date format.
     *
     * @param format   The format to used to parse.
     * @param timeZone The time zone used to parse.
     * @param locale   The locale used to parse.
     * @return A cached <tt>DateFormat</tt> instance for parsing.
     */
    public final DateFormat getParseFormat(String format, TimeZone timeZone, Locale locale) {
        // Returns null for a null or empty pattern, so callers must check before using the result.
        if (format == null || format.length() == 0) {
            return null;
        }

        // The instance is shared by later calls on this thread with the same pattern, zone and
        // locale; callers must not change its pattern or zone, or pass it to another thread.
        return FormatCache.getCachedFormat(format,
                                           timeZone != null ? timeZone : getTimeZone(),
                                           locale != null ? locale : getParseLocale()
        );
    }

    /**
     * Get a format from cache to be used to format date to strings. The format is specified in
     * Java date format.
     *
     * @param format     The format to used to format.
     * @param timeZone   The time zone used to format.
     * @param formatLocale The locale used to format.
     * @return A cached <tt>DateFormat</tt> instance for formatting.
     */
    public final DateFormat getFormatFormat(String format, TimeZone timeZone, Locale formatLocale) {
        if (format == null || format.length() == 0) {
            return null;
        }

        // Same sharing rule as getParseFormat; a null zone or locale falls back to the format
        // settings.
        return FormatCache.getCachedFormat(format,
                                           timeZone != null ? timeZone : getFormatTimeZone(),
                                           formatLocale != null ? formatLocale : getFormatLocale()
        );
    }

    /**
     * Notifies listeners that time zone has changed.
     *
     * @param oldTimeZone       The old time zone.
     * @param newTimeZone       The new time zone.
     * @param oldFormatTimeZone The old time zone to format.
     * @param newFormatTimeZone The new time zone to format.
     */
    private void notifyTimeZoneChanged(TimeZone oldTimeZone, TimeZone newTimeZone,
                                       TimeZone oldFormatTimeZone, TimeZone newFormatTimeZone) {
        // If time zone has not change, skip it.
        if (isSameTimeZone(oldTimeZone, newTimeZone) &&
                isSameTimeZone(oldFormatTimeZone, newFormatTimeZone)) {
            // Zones are compared with equals(), so assigning an equal zone fires no event.
            return;
        }

        // Copy listeners.
        Object[] listenerArray;
        // Copied under the lock and notified outside it, so callbacks can add or remove listeners
        // and do not run holding this monitor.
        synchronized (this) {
            Set<DateChangeListener> listeners = this.listeners;
            if (listeners != null && listeners.size() > 0) {
                listenerArray = listeners.toArray();
            } else {
                listenerArray = null;
            }
        }

        // Notify listeners.
        if (listenerArray != null) {
            for (Object obj : listenerArray) {
                final DateChangeListener listener = (DateChangeListener) obj;
                // Only the new zones are passed; the old ones are not.
                listener.onTimeZoneChanged(this, newTimeZone, newFormatTimeZone);
            }
        }
    }

    /**
     * Checks whether two time zones are equal.
     *
     * @param timeZone1 The first time zone.
     * @param timeZone2 The second time zone.
     * @return Whether the two time zones are the same or equal.
     */
    private boolean isSameTimeZone(TimeZone timeZone1, TimeZone timeZone2) {
        // True when both are null or equal; null against a non-null zone is unequal.
        return timeZone1 == timeZone2 || (timeZone1 != null && timeZone1.equals(timeZone2));
    }

    /**
     * Post-processing for formatted text; each constant passes null through as null.
     */
    public enum CaseMode {
        /**
         * Formatted date string is not modified.
         */
        NORMAL {
            public String applyCase(String text, Locale formatLocale) {
                return text;
            }
        },
        /**
         * Formatted date string is converted to upper case.
         */
        UPPER_CASE {
            public String applyCase(String text, Locale formatLocale) {
                return (text != null ? text.toUpperCase(formatLocale) : null);
            }
        },
        /**
         * Formatted date string is converted to lower case.
         */
        LOWER_CASE {
            public String applyCase(String text, Locale formatLocale) {
                return (text != null ? text.toLowerCase(formatLocale) : null);
            }
        },
        ;

        public abstract String applyCase(String text, Locale formatLocale);
    }

    /**
     * A helper utility for date functions.
     */
    public static final class DateUtils {
        /**
         * The epoch date without GMT offset (1970 January 1st 00:00 UTC).
         */
        public static final Date EPOCH = DateManager.EPOCH;

        /**
         * Parses string as date.
         *
         * @param dateStr  The date string.
         * @param format   The date format.
         * @param timeZone The time zone to set date format symbols.
         * @return The parsed date or <tt>null</tt> if the string could not be parsed in defined
         * format.
         * @see DateManager#parseDate
         */
        public static Date parseDate(String dateStr, String format, TimeZone timeZone) {
            return parseDate(dateStr, format, timeZone, null);
        }

        /**
         * Parses string as date.
         *
         * @param dateStr    The date string.
         * @param format     The date format.
         * @param timeZone   The time zone to set date format symbols.
         * @param parseLocale The locale to set date format symbols.
         * @return The parsed date or <tt>null</tt> if the string could not be parsed in defined
         * format.
         * @see DateManager#parseDate
         */
        public static Date parseDate(String dateStr, String format, TimeZone timeZone,
                                     Locale parseLocale) {
            return DateManager.getInstance().parseDate(dateStr, format, timeZone, parseLocale);
        }

        /**
         * Formats date to text.
         *
         * @param date     The date to format.
         * @param format   The format to use.
         * @return The formatted date string.
         * @see DateManager#formatDate
         */
        public static String formatDate(Date date, String format) {
            return formatDate(date, format, null, null, null);
        }

        /**
         * Formats date to text.
         *
         * @param date     The date to format.
         * @param format   The format to use.
         * @param timeZone The time zone used to format.
         * @return The formatted date string.
         * @see DateManager#formatDate
         */
        public static String formatDate(Date date, String format, TimeZone timeZone) {
            return formatDate(date, format, timeZone, null, null);
        }

        /**
         * Formats date to text.
         *
         * @param date       The date to format.
         * @param format     The format to use.
         * @param timeZone   The time zone used to format.
         * @param formatLocale The locale used to format numbers, date symbols, etc.
         * @param formatCase The case mode to apply to the formatted string.
         * @return The formatted date string.
         * @see DateManager#formatDate
         */
        public static String formatDate(Date date, String format, TimeZone timeZone,
                                        Locale formatLocale, CaseMode formatCase) {
            return DateManager.getInstance().formatDate(date, format, timeZone, formatLocale, formatCase);
        }

        /**
         * Reformats date string.
         *
         * @param dateStr   The date string to reformat.
         * @param inFormat  The format of date string to be reformatted.
         * @param outFormat The output format of reformatted date string.
         * @return The reformatted date string.
         * @see DateManager#reformatDate
         */
        public static String reformatDate(String dateStr, String inFormat, String outFormat) {
            return DateManager.getInstance().reformatDate(dateStr, inFormat, outFormat);
        }
    }

    public interface DateChangeListener {
        /**
         * Called automatically when current time zone has changed.
         *
         * @param dateManager       The date manager that triggers this call.
         * @param timeZone          The new time zone used to parse date.
         * @param formatTimeZone    The new time zone used to format date.
         */
        void onTimeZoneChanged(DateManager dateManager, TimeZone timeZone, TimeZone formatTimeZone);
    }

    /**
     * Cache for DateFormat, per thread per date format
     */
    static final class FormatCache {

        /**
         * One map per thread because SimpleDateFormat is not thread-safe; held softly so the map
         * can be reclaimed under memory pressure and rebuilt on the next call.
         */
        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>
                threadCache = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>();

        /**
         * Get a formatter from the cache
         *
         * @param format the format to get the formatter for
         * @return a cached date formatter (SimpleDateFormat is not thread safe)
         */
        static SimpleDateFormat getCachedFormat(String format, TimeZone timeZone, Locale locale) {
            // Get reference to individual thread cache.
            SoftReference<Map<String, SimpleDateFormat>> ref = threadCache.get();
            // Either this thread has no map yet or the collector cleared it; a new empty map
            // replaces it.
            Map<String, SimpleDateFormat> formatCache = (ref != null ? ref.get() : null);
            if (formatCache == null) {
                formatCache = new HashMap<String, SimpleDateFormat>();
                threadCache.set(new SoftReference<Map<String, SimpleDateFormat>>(formatCache));
            }

            // Get date format from cache.
            String cacheKey = format + "|" + timeZone.getID() + "|" + locale;
            // The key joins pattern, zone ID and locale, e.g. "yyyy-MM-dd|US/Eastern|en_US", so
            // one pattern in two zones gets two instances. timeZone must not be null; both callers
            // substitute defaults first.
            SimpleDateFormat dateFormat = formatCache.get(cacheKey);
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(format, locale);
                // The zone is set once at creation; it is part of the key, so a cached entry keeps
                // it.
                dateFormat.setTimeZone(timeZone);
                formatCache.put(cacheKey, dateFormat);
            }
            return dateFormat;
        }
    }
}
