/*
 * Turns a string into a Date using a pattern and time zone taken from the adapter's defaults or
 * from the node's @JsonIndexed annotation. The Date object comes from the converter for the node's
 * type and is then set to the parsed time. A pattern of exactly "SSS" means the string holds epoch
 * milliseconds.
 */
package com.garlavo.common.parser.adapter.typed;

import android.text.TextUtils;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ValueAdapter;
import com.garlavo.common.parser.annotation.JsonIndexed;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.ValueConverter;
import com.garlavo.common.parser.type.DateFormatProvider;
import com.garlavo.common.parser.type.ThreadLocalDateFormatProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateAdapter extends ValueAdapter {

    /**
     * Static, so every DateAdapter shares one provider unless a subclass overrides getFormatter.
     */
    private static final DateFormatProvider formatter = new ThreadLocalDateFormatProvider();

    private final String defaultPattern;

    private final String defaultTimeZone;

    public DateAdapter(ValueConverter config, String defaultFormat, String defaultTimeZone) {
        super(config);
        this.defaultPattern = defaultFormat;
        this.defaultTimeZone = defaultTimeZone;
    }

    @Override
    protected Object parse(String oriValue, ParserNode node) throws ParseException2 {
        return parseDate(oriValue, node);
    }

    protected Date parseDate(String oriValue, ParserNode node) throws ParseException2 {
        Date date = null;
        String pattern = defaultPattern, timezone = defaultTimeZone;
        JsonIndexed jsonIndexed = node.getAnnotation2(JsonIndexed.class);
        if (null != jsonIndexed) {
            // defaultValue() holds the pattern and format() holds the time zone; each falls back
            // to the constructor default when blank.
            pattern = jsonIndexed.defaultValue();
            if (TextUtils.isEmpty(pattern)) {
                pattern = defaultPattern;
            }

            // "1500" becomes a Date 1500 ms after the epoch, and non-digits throw ParseException2.
            // This branch returns before the time zone is read or checked.
            if ("SSS".equals(pattern)) {
                try {
                    date = (Date) resolveLegacy(node.getType(), oriValue);
                    date.setTime(Long.parseLong(oriValue));
                    return date;
                } catch (NumberFormatException ex) {
                    throw new ParseException2("An error occurs during parsing the node \"" + node + "\" " +
                            "with the value \"" + oriValue + "\" as long time. " +
                            "please check the method \"longTime()\" of the annotation \"@Format\"");
                }
            }

            timezone = jsonIndexed.format();
            if (TextUtils.isEmpty(timezone)) {
                timezone = defaultTimeZone;
            }
        }

        // javadoc: Returns the GMT time zone if the given ID cannot be understood.
        TimeZone _timeZone = TimeZone.getTimeZone(timezone);
        // An unknown ID such as "Mars/Base" resolves to GMT, so any ID other than "GMT" that comes
        // back as GMT is rejected instead of being parsed silently in GMT.
        if (!timezone.equals("GMT") && _timeZone.getID().equals("GMT")) {
            throw new ParseException2("An error occurs during parsing the node \"" + node + "\", The timeZone\"" + timezone + "\" is NOT valid.");
        }

        if (TextUtils.isEmpty(pattern)) {
            throw new ParseException2("An error occurs during parsing the node \""
                    + node + "\", The format pattern is empty.");
        }

        DateFormat simpleDateFormat = null;
        // Locale.US keeps the parsing of month and day names the same whatever the device locale
        // is.
        simpleDateFormat = getFormatter().createDateFormat(pattern, _timeZone, Locale.US);
        try {
            Date d = simpleDateFormat.parse(oriValue);
            if (null != d) {
                // Only the time is copied from d; the returned object is the converter's instance
                // for the node type.
                date = (Date) resolveLegacy(node.getType(), oriValue);
                date.setTime(d.getTime());
            }
        } catch (ParseException ex) {
            throw new ParseException2("An error occurs during parsing the node \""
                    + node + "\", can not parse the date \"" + oriValue
                    + "\" with the pattern \"" + pattern + "\"", ex);
        }
        return date;
    }

    protected DateFormatProvider getFormatter() {
        return formatter;
    }

}
