/*
 * Computes playback progress percentages and reports each configured percentage marker once.
 * updatePercent sets the starting percent that markers must not fall below, and checkThreshold
 * returns at most one newly reached marker per call. reset clears both so the markers can fire
 * again.
 */
package com.garlavo.android.tracking.media;

import java.util.ArrayList;

public class ProgressTracker {
    private ArrayList<Integer> reachedThresholds;
    private int[] thresholds;
    private int percent;
    private long currentBytes;
    private boolean liveStream;


    public ProgressTracker(String marks, boolean liveStream) {
        // marks must be comma-separated integers with no spaces, such as "25,50,75,100"; other
        // text makes Integer.valueOf throw.
        String[] strArray = marks.split(",");
        this.thresholds = new int[strArray.length];
        this.reachedThresholds = new ArrayList<>(marks.length());
        for (int i = 0; i < strArray.length; i++) {
            this.thresholds[i] = Integer.valueOf(strArray[i]).intValue();
        }

        this.liveStream = liveStream;
    }

    public void reset() {
        percent = 0;
        currentBytes = 0L;
        reachedThresholds.clear();
    }

    public void setCurrentBytes(long cur) {
        this.currentBytes = cur;
    }

    public void updatePercent(long total) {
        // Live streams keep their previous percent. Either way the stored bytes are cleared, which
        // unblocks checkThreshold.
        if (!this.liveStream) {
            this.percent = total != 0L ? (int) (this.currentBytes * 100L / total) : 0;
        }
        this.currentBytes = 0L;
    }

    public int checkThreshold(long cur, long total) {
        int percent;
        // Returns -1 when total is 0 or while a byte value set by setCurrentBytes has not yet been
        // consumed by updatePercent.
        if (total == 0L || this.currentBytes != 0L) {
            percent = -1;
        } else {
            percent = (int) (100L * cur / total);
            // 99 percent or more counts as 100 so the final marker can fire before the exact end.
            if (percent >= 99) {
                percent = 100;
            }

            for (int marker : this.thresholds) {
                // Markers below the starting percent never fire. Example: thresholds 25,50
                // starting from 0, with 60 of 100 played, return 25 on this call and 50 on the
                // next, while starting from 40 would skip 25.
                if (!this.isReached(marker) && percent >= marker && this.percent <= marker) {
                    this.reachedThresholds.add(marker);
                    return marker;
                }
            }

            percent = -1;
        }
        return percent;
    }

    private boolean isReached(int compared) {
        for (int thresholds : this.reachedThresholds) {
            if (thresholds == compared) {
                return true;
            }
        }
        return false;
    }
}
