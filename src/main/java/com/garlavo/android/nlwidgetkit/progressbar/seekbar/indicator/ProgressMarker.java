/*
 * Base for a marker drawn along a track: draw moves the canvas origin to the marker's spot, and
 * subclasses paint relative to that origin.
 */
package com.garlavo.android.nlwidgetkit.progressbar.seekbar.indicator;

import android.graphics.Canvas;

public abstract class ProgressMarker {
    protected int height;
    protected float offsetY;
    protected float ratio;

    public final void draw(Canvas canvas, int originWidth, int originHeight) {
        int x = (int) (originWidth * ratio);
        // Centers height vertically, then lifts the marker by offsetY; e.g. originHeight 100,
        // height 20 and offsetY 5 give y = 35.
        int y = (int) ((originHeight - height)/2  - offsetY);
        canvas.save();
        canvas.translate(x, y);
        drawContent(canvas);
        canvas.restore();
    }

    public int getExtent(){
       return (int) (height + Math.abs(offsetY));
    }

    protected abstract void drawContent(Canvas canvas);
}
