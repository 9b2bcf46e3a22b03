/*
 * Receives a seek bar's tracking start and stop, and each progress change.
 */
package com.garlavo.android.nlwidgetkit.progressbar.seekbar;

public interface NLSeekBarListener {
    void onStartTracking(NLSeekBar seekBar);

    /**
     * fromUser is true for touch-driven changes and false for setProgress calls.
     */
    void onProgressChanged(NLSeekBar seekBar, int progress, boolean fromUser);

    void onStopTracking(NLSeekBar seekBar);
}
