/*
 * Caption text is posted with its dts ahead of time, and updatePosition supplies the current
 * position to compare against.
 */
package com.garlavo.media.core;

/**
 * Shows caption samples when the playback position reaches their dts (milliseconds).
 */
public interface ClosedCaptionRender {
    void reset();

    void postSample(long dts, String ccTexts);

    void updatePosition(long position);
}
