/*
 * Parses and formats times in GMT and picks the programme-guide entry that is currently on air.
 * findCurrentEpg accepts any object and uses it only if it is an EpgSchedule. It compares each
 * entry in order against the schedule's base time plus its offset. parseTimestamp backs
 * EpgInfo.getTimestamp and returns -1 for empty or unparsable input.
 */
package com.garlavo.android.tracking.epg;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Expects millisecond precision and a literal T, and reads the time as GMT because of the
     * static block below.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    private static TimeZone utcZone = TimeZone.getTimeZone("GMT");

    static {
        dateFormat.setTimeZone(utcZone);
    }

    private EpgSchedule toSchedule(Object extra) {
        if (extra == null) {
            return null;
        }
        return (extra != null && extra instanceof EpgSchedule) ? (EpgSchedule) extra : null;
    }

    public EpgInfo findCurrentEpg(Object extra) {
        EpgInfo info = null;
        EpgSchedule schedule = toSchedule(extra);
        if (schedule != null) {
            List<EpgInfo> epgInfoList = schedule.getEpgList();
            // The current time is the schedule's base time shifted by its offset.
            long timestamp = schedule.getBaseTime() + schedule.getTimeOffset();
            if (epgInfoList != null) {
                EpgInfo pre = null;
                // Moves forward while entries have already started and stops at the first one
                // still to come. With starts at 10:00, 11:00 and 12:00 and a current time of
                // 11:30, the 12:00 entry stops the loop and the 11:00 entry is returned. If every
                // entry has started, the last one is returned; if the first is still to come, the
                // first is returned; an empty list returns null.
                for (EpgInfo item : epgInfoList) {
                    info = item;
                    if (timestamp >= info.getTimestamp()) {
                        pre = info;
                        continue;
                    }
                    if (pre == null) {
                        // 第一条epg就晚于当前时间，直接返回 info
                        break;
                    } else {
                        // 这种情况epg记录超过一条
                        info = pre;
                        break;
                    }
                }
            }
        }
        return info;
    }

    public static TimeZone getUtcZone() {
        return utcZone;
    }

    public static long parseTimestamp(String time) {
        long timestamp = -1;
        if (!TextUtils.isEmpty(time)) {
            try {
                // Parse errors are printed and swallowed, leaving -1 as the result.
                timestamp = dateFormat.parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timestamp;
    }

    public static String formatTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeUtil.getUtcZone(), Locale.US);
        calendar.setTimeInMillis(timestamp);
        StringBuilder builder = new StringBuilder();
        // Fields are written without zero padding and the T appears between quote marks, so hour 9
        // minute 5 is written as 'T'9:5. The seconds are included, but the milliseconds are always
        // 000.
        builder
                .append(calendar.get(Calendar.YEAR)).append("-")
                .append(calendar.get(Calendar.MONTH) + 1).append("-")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).append("'T'")
                .append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
                .append(calendar.get(Calendar.MINUTE)).append(":")
                .append(calendar.get(Calendar.SECOND)).append(".")
                .append("000");

        return builder.toString();
    }

}
