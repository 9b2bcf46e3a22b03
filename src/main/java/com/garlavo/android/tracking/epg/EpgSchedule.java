/*
 * Holds a programme list, a base time and an offset, all set in the constructor. The getter
 * returns the same list object that was passed in, so the schedule stays fixed only as long as the
 * caller does not change that list.
 */
package com.garlavo.android.tracking.epg;

import java.io.Serializable;
import java.util.List;

/**
 * Programme guide of a live channel, carried under the "epgList" key of the media params. The
 * current programme is the one on air at baseTime + timeOffset.
 */
public class EpgSchedule implements Serializable {

    private final List<EpgInfo> epgList;
    private final long baseTime;
    private final long timeOffset;

    public EpgSchedule(List<EpgInfo> epgList, long baseTime, long timeOffset) {
        this.epgList = epgList;
        this.baseTime = baseTime;
        this.timeOffset = timeOffset;
    }

    public List<EpgInfo> getEpgList() {
        return epgList;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public long getTimeOffset() {
        return timeOffset;
    }
}
