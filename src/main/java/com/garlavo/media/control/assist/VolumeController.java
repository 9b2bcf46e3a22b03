/*
 * Maps the music stream's integer volume index to and from a 0..1 fraction through AudioManager,
 * scaling by the stream's maximum index.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream volume as a fraction 0..1.
 */
public class VolumeController {

    private static VolumeController instance;

    private final AudioManager audioManager;

    private VolumeController(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new VolumeController(context);
        }
    }

    public static VolumeController getInstance() {
        // Null until initialize has been called.
        return instance;
    }

    public float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 returns 0 instead of dividing by zero.
        return max > 0 ? (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0;
    }

    public void setVolume(float volume, boolean showUi) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The value is clamped to 0..1 and then rounded. With a maximum of 15, 0.5 gives 8 and 1.3
        // gives 15.
        int index = Math.round(Math.max(0f, Math.min(1f, volume)) * max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }
}
