package com.garlavo.media.control;

/**
 * An outside player (a cast or second-screen connection) that plays the media in place of this
 * device; while one is set, playback here stays allowed with the screen off.
 */
public interface MediaConnection {
}
