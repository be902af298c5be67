package net.quaritor.comm.util;

import android.os.SystemClock;

/**
 * Measures the time between the last two calls of {@link #updateTime()}, in milliseconds.
 */
public class ElapsedTimer {
    private long lastTime;
    private long elapsedTime;

    /**
     * @param start whether the first interval starts now; otherwise it starts at the first update
     */
    public ElapsedTimer(final boolean start) {
        lastTime = start ? SystemClock.elapsedRealtime() : -1;
    }

    public void updateTime() {
        final long now = SystemClock.elapsedRealtime();
        elapsedTime = lastTime < 0 ? 0 : now - lastTime;
        lastTime = now;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
}
