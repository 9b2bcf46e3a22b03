/*
 * Contract for a component that loads a MediaSource from a given position and reports buffering
 * progress; its listener interface declares no callbacks.
 */
package com.garlavo.media.control;

public interface MediaLoader {
    void prepare();

    void setListener(MediaLoaderListener listener);

    void setMediaRequest(MediaSource mediaRequest);

    void loadRequest(MediaSource request, long position);

    void stop();

    void release();

    int getBufferedPercent();

    long getBufferedPosition();

    void reset();

    interface MediaLoaderListener {

    }
}
