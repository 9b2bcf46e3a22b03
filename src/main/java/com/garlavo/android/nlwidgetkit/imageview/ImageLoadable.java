/*
 * Contract for loading an image by URL, plus reload variants with a low-bandwidth flag.
 */
package com.garlavo.android.nlwidgetkit.imageview;

public interface ImageLoadable {

    void loadImage(String url);

    void reloadImageKeepMemory(String url, boolean checkLowBandwidth);

    void reloadImage(String url, boolean checkLowBandwidth);

}
