/*
 * Estimates server time by adding the realtime elapsed since the last sync to the stored server
 * time; without a stored time it returns device time, or null on request.
 */
package com.garlavo.app.core.network;

import android.os.SystemClock;

import java.util.Date;

public class ServerClock {
    private Date serverTime;
    private long elapsedAtSync;

    public ServerClock() {
    }

    public Date getServerTime() {
        return this.getServerTimeOrNull(false);
    }

    public Date getServerTimeOrNull(boolean returnNullWhenUnknown) {
        return this.serverTime != null?new Date(this.serverTime.getTime() + SystemClock.elapsedRealtime() - this.elapsedAtSync):(returnNullWhenUnknown?null:new Date());
    }
}
