/*
 * Shows itself only while three things hold at once: a VideoView is bound, that view reports an
 * advertisement, and a non-null AdState has been received. Every call that changes one of these
 * ends in updateVisibility, so the overlay's visibility follows at once. stopAd stops the view's
 * advertisement and then clears the state, which hides the overlay. Subclasses react to progress
 * by overriding onAdStateUpdated, and AdFormat turns an AdState's numbers into display text.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * An overlay of a {@link VideoView} for its advertisement (the view's {@link MediaLoader}): shown
 * while an advertisement is set and its state is known, with a way to stop it.
 */
public class AdvertisementController extends FrameLayout {

    private VideoView videoView;
    private AdState state;

    public AdvertisementController(Context context) {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindVideoView(VideoView videoView) {
        this.videoView = videoView;
        updateVisibility();
    }

    public void unbindVideoView() {
        videoView = null;
        updateVisibility();
    }

    /**
     * Forgets the state of the last advertisement.
     */
    public void reset() {
        state = null;
        updateVisibility();
    }

    /**
     * Called by the advertisement as it plays.
     */
    public void updateAdState(AdState state) {
        this.state = state;
        // A null state skips the hook but still hides the overlay through updateVisibility.
        if (state != null) {
            onAdStateUpdated(state);
        }
        updateVisibility();
    }

    protected void onAdStateUpdated(AdState state) {
    }

    protected boolean shouldShow() {
        // The advertisement is asked for afresh on each call. If the view drops it, the overlay
        // hides only at the next call that updates visibility.
        return videoView != null && videoView.getAdvertisement() != null && state != null;
    }

    protected void updateVisibility() {
        setVisibility(shouldShow() ? VISIBLE : GONE);
    }

    /**
     * Stops the advertisement that plays.
     */
    public void stopAd() {
        // With no view bound there is nothing to stop, but the state is still cleared.
        MediaLoader advertisement = videoView != null ? videoView.getAdvertisement() : null;
        if (advertisement != null) {
            advertisement.stop();
        }
        reset();
    }

    public interface AdFormat {
        CharSequence formatCounter(int index, int count);

        CharSequence formatTime(long timeMs);
    }

    /**
     * "2/3" and "0:15".
     */
    public static class DefaultAdFormat implements AdFormat {
        @Override
        public CharSequence formatCounter(int index, int count) {
            // The index is printed as passed. To read 2/3 for the second of three, a zero-based
            // getIndex must be offset by the caller.
            return index + "/" + count;
        }

        @Override
        public CharSequence formatTime(long timeMs) {
            // Negative times clamp to zero, and integer division drops the milliseconds. For
            // example, 75400 gives 75 seconds, printed as 1:15.
            long seconds = Math.max(timeMs, 0) / 1000;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
    }

    public interface AdState {
        /**
         * Zero-based index of the advertisement that plays.
         */
        int getIndex();

        int getCount();

        /**
         * Milliseconds left of all the advertisements.
         */
        long getRemaining();

        /**
         * Milliseconds left of the one that plays.
         */
        long getCurrentRemaining();
    }
}
