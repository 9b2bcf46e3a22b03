/*
 * Contract for connecting a Player to a set of binder callbacks that cover playback lifecycle,
 * position, buffering, bitrate, mute and free-form messages or extras. bind takes a player and
 * returns a BinderListener, and setListener supplies a listener directly. EmptyBinderListener
 * gives every callback an empty body, so subclasses override only the ones they need.
 */
package com.garlavo.media.control;

import android.os.Bundle;

import com.garlavo.media.core.DataType;

import java.util.Map;

public interface PlayerBinder {

    void setListener(BinderListener listener);

    BinderListener bind(Player player);

    interface BinderListener {

        void onStart();

        void onReset();

        void onPosition(long positionInMs);

        void onSeeking(boolean seeking);

        void onLive(boolean live);

        void onBufferedPosition(long bufferedPositionInMs);

        void onEnd();

        void onCodecInformation(Map<String, String> information);

        void onBandwidth(int bandwidthInBps);

        void onBitrate(DataType.IdBitrate biterate);

        void onRelease();

        void onSeekTo(long positionInMs);

        void onStop();

        void onBuffering(boolean buffering);

        void onMessage(String message);

        void onPaused(boolean paused);

        void onMute(boolean muted);

        void onExtra(Bundle extra);
    }

    class EmptyBinderListener implements BinderListener {

        /**
         * Kept for subclasses, which reach their player through this field; no method in this
         * class reads it.
         */
        protected final Player player;

        public EmptyBinderListener(Player player) {
            // A null player is stored as given.
            this.player = player;
        }

        /**
         * Every callback below is empty, so calling one has no effect unless a subclass overrides
         * it.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onPosition(long position) {

        }

        @Override
        public void onSeeking(boolean seeking) {

        }

        @Override
        public void onLive(boolean live) {

        }

        @Override
        public void onBufferedPosition(long bufferedPosition) {

        }

        @Override
        public void onEnd() {

        }

        @Override
        public void onCodecInformation(Map<String, String> codecInformation) {

        }

        @Override
        public void onBandwidth(int bandwidthInBps) {

        }

        @Override
        public void onBitrate(DataType.IdBitrate bitrate) {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onSeekTo(long position) {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onBuffering(boolean buffering) {

        }

        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onPaused(boolean paused) {

        }

        @Override
        public void onMute(boolean muted) {

        }

        @Override
        public void onExtra(Bundle extra) {

        }
    }

}
