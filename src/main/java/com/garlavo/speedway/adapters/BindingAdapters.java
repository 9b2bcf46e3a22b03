/*
 * Static helpers that push values into views: an image url into an NLImageView, a countdown end
 * time into an EventComposedTimer, and a string looked up in the localization table into a
 * TextView.
 */
package com.garlavo.speedway.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.NLImageView;
import com.garlavo.android.nlwidgetkit.timer.TimerListener;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.speedway.ui.widget.EventComposedTimer;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * containing databinding adapters
 */
public class BindingAdapters {
    public static void loadImage(NLImageView imageView, String url) {
        // nothing is loaded for a missing view or url
        if (imageView != null && url != null) {
            imageView.loadImage(url);
        }
    }

    public static void startCountdown(EventComposedTimer timer, long timeUpMills) {
        if (timer != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date now = calendar.getTime();
            // A countdown starts only while the current epoch time is before timeUpMills; an end
            // time already reached leaves the timer as it is and sends no broadcast.
            if (now.getTime() < timeUpMills) {
                timer.startCountdown(now.getTime(), timeUpMills, new TimerListener() {
                    @Override
                    public void onTick(String text, String containerId) {
                        timer.updateFromText(text);
                    }

                    @Override
                    public void onFinish() {
                        // At the end the timer detaches itself and hides, and other components
                        // learn of it only through a broadcast of this exact action.
                        timer.detachTimer();
                        timer.setVisibility(View.GONE);
                        Intent intent = new Intent("com.garlavo.intent.KEY_EVENT_TIME_UP");
                        timer.getContext().sendBroadcast(intent);
                    }
                }, "");
            }
        }
    }

    public static void setTextFormatted(TextView textView, String text) {
        // text is a lookup key into the localization table, not the text that is shown.
        textView.setText(ConfigManager.LocalizationTable.LocalizationLookup.getString(text));
    }
}
