/*
 * Groups a seek bar and two text views, found after inflation through ids from XML, into one seek
 * state. Playback info sets the enabled state of all three, writes the title and the subtitle or
 * description into the text views, and moves the bar's progress. Touches on a plain seek bar
 * become seek states 1, 2 and 0 for the group's listener. Children that implement
 * PlaybackInfoListener themselves are not stored and get no updates from the group.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.control.ControllerLayout.PlaybackInfo;
import com.garlavo.media.control.ControllerLayout.PlaybackInfoListener;
import com.garlavo.media.control.ControllerLayout.SeekState;
import com.garlavo.media.control.ControllerLayout.SeekState.OnSeekStateChangeListener;
import com.garlavo.media.resources.ResourceIds;

public class CommonSeekGroup extends RelativeLayout implements PlaybackInfoListener, SeekState {
    private SeekBar seekBar;
    private TextView durationView;
    private TextView positionView;

    /**
     * Child ids from XML; -1 means the attribute was absent and that child is not looked up.
     */
    private int seekBarId;
    private int durationId;
    private int positionId;

    /**
     * Defaults to true; when false and the info is live, the position view shows the description
     * instead of the subtitle.
     */
    private boolean useSeekPosition;
    private OnSeekStateChangeListener seekStateListener;

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser)
                notifySeekState(2);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifySeekState(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifySeekState(0);
        }
    };

    public CommonSeekGroup(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        useSeekPosition = true;
        seekBarId = durationId = positionId = -1;

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.M_CommonSeekGroup, 0, 0);
            {
                seekBarId = array.getResourceId(ResourceIds.M_CommonSeekGroup_m_seekBarId, seekBarId);
                durationId = array.getResourceId(ResourceIds.M_CommonSeekGroup_m_durationId, durationId);
                positionId = array.getResourceId(ResourceIds.M_CommonSeekGroup_m_positionId, positionId);
            }
            array.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Ids are resolved only once children exist; an id that is not found stores null, which
        // onPlaybackInfo skips.
        super.onFinishInflate();

        if (seekBarId != -1)
            setSeekBar((SeekBar) findViewById(seekBarId));

        if (durationId != -1)
            setDuration((TextView) findViewById(durationId));

        if (positionId != -1)
            setPosition((TextView) findViewById(positionId));
    }

    @Override
    public float getPercent() {
        SeekBar seekBar = this.seekBar;
        // Zero with no bar, otherwise progress over max.
        return seekBar != null ? (float) seekBar.getProgress() / seekBar.getMax() : 0;
    }

    @Override
    public long getSeekPosition() {
        return -1L;
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener listener) {
        this.seekStateListener = listener;
    }

    @Override
    public void onPlaybackInfo(PlaybackInfo info) {
        // Each view is optional and skipped when null, and each is enabled only while
        // info.isSeeking.
        boolean seeking = info.isSeeking;
        TextView durationView = this.durationView;

        if (durationView != null) {
            durationView.setEnabled(seeking);
            durationView.setText(info.title);
        }

        TextView positionView = this.positionView;

        if (positionView != null) {
            positionView.setEnabled(seeking);
            // Shows the subtitle unless useSeekPosition is false and the info is live at once.
            positionView.setText(useSeekPosition || !info.isLive ? info.subtitle : info.description);
        }

        SeekBar seekBar = this.seekBar;

        if (seekBar != null) {
            seekBar.setEnabled(seeking);

            // Progress is max times playbackSpeed, truncated: max 1000 and 0.5 give 500; when not
            // seeking it is max if completed, else 0.
            if (seeking)
                seekBar.setProgress((int) (seekBar.getMax() * info.playbackSpeed));
            else
                seekBar.setProgress(info.isCompleted ? seekBar.getMax() : 0);
        }
    }

    public void setUseSeekPosition(boolean value) {
        useSeekPosition = value;
    }

    public void setSeekBar(SeekBar seekBar) {
        SeekBar currentBar = this.seekBar;

        // Passing the current bar again does nothing; otherwise the old bar's listener is cleared
        // first.
        if (currentBar != seekBar) {
            if (currentBar != null)
                currentBar.setOnSeekBarChangeListener(null);

            // A bar that is itself a SeekState reports on its own, so it gets no group listener.
            if (seekBar != null && !(seekBar instanceof SeekState))
                seekBar.setOnSeekBarChangeListener(seekBarListener);

            // A bar implementing PlaybackInfoListener is not kept, so the group neither reads its
            // percent nor sets its progress.
            this.seekBar = (seekBar instanceof PlaybackInfoListener ? null : seekBar);
        }
    }

    public void setDuration(TextView textView) {
        // Text views implementing PlaybackInfoListener are dropped here too, as in setPosition.
        durationView = (textView instanceof PlaybackInfoListener) ? null : textView;
    }

    public void setPosition(TextView textView) {
        positionView = (textView instanceof PlaybackInfoListener) ? null : textView;
    }

    private void notifySeekState(int state) {
        if (seekStateListener != null)
            seekStateListener.onSeekStateChanged(this, state);
    }
}
