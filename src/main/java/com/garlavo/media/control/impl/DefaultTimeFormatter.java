/*
 * Turns playback times in milliseconds into short clock text such as "1:01:02" or "4:05" for a
 * controller. Position and duration both go through one formatTime, which writes into a single
 * shared builder and Formatter and copies the result out as a String. Position text is cached for
 * the last time formatted, and live streams get a localized label or a minus-signed duration.
 */
package com.garlavo.media.control.impl;

import android.content.Context;

import com.garlavo.media.control.ControllerLayout;
import com.garlavo.media.control.LocalizedStrings;

import java.util.Formatter;
import java.util.Locale;

public class DefaultTimeFormatter implements ControllerLayout.TimeTextFormatter {

    private final Context context;
    private final StringBuilder builder;
    private final Formatter formatter;
    private String lastText;
    private long lastTime;

    public DefaultTimeFormatter(Context context) {
        this.context = context;
        StringBuilder sb = new StringBuilder();
        // The formatter appends into the reused builder; a fixed locale keeps the digits in the
        // same form on every device.
        this.formatter = new Formatter(sb, Locale.US);
        this.builder = sb;
    }

    @Override
    public CharSequence getLabel() {
        return "--:--:--";
    }

    @Override
    public CharSequence formatPosition(long millis, boolean isLive) {
        CharSequence text;
        if (isLive) {
            text = LocalizedStrings.getString(this.context, "nl.player.live");
        } else if (millis <= 0) {
            text = this.getLabel();
        } else {
            text = this.lastText;
            // Only recomputes when the time differs from the last call, since formatTime reuses
            // the builder.
            if (text == null || this.lastTime != millis) {
                text = this.formatTime(millis, false);
                this.lastTime = millis;
                this.lastText = (String) text; // save the last text for speed
            }
        }
        return text;
    }

    @Override
    public CharSequence formatDuration(long millis, boolean isLive) {
        CharSequence text;
        if (isLive && millis > 0) {
            // For live streams a positive duration is replaced by 0, which formats as "0:00" with
            // no sign.
            millis = 0;
        }
        text = this.formatTime(millis, isLive);
        return text;
    }

    private String formatTime(long millis, boolean isLive) {
        // Adding 500 rounds to the nearest second: 3,661,600 ms gives 3662 s, shown as "1:01:02";
        // for -90,000 ms the absolute value gives 89 s, shown as "1:29".
        int totalSeconds = (int) (Math.abs(500 + millis) / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = (totalSeconds / 3600);

        StringBuilder sb = this.builder;
        sb.setLength(0);
        // The minus sign is added only for live times that round to a non-zero value.
        if (isLive && (hours + minutes + seconds) > 0) {
            sb.append("-");
        }
        if (hours > 0) {
            this.formatter.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            this.formatter.format("%d:%02d", minutes, seconds);
        }
        return sb.toString();
    }
}
