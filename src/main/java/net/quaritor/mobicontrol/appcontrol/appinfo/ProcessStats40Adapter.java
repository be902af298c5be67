/*
 * Adapts a platform ProcessCpuTracker to ProcessStatsAdapter. The timer is reset right after each
 * tracker init() or update(), and getStats() reports its elapsed time as every process's relative
 * total time. Stats are valid for the snapshot taken by the last update().
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.comm.util.ElapsedTimer;

public class ProcessStats40Adapter implements ProcessStatsAdapter {
    private final com.android.internal.os.ProcessCpuTracker stats = new com.android.internal.os.ProcessCpuTracker(false);
    private final ElapsedTimer elapsedTimer = new ElapsedTimer(false);

    @Override
    public void init() {
        stats.init();
        elapsedTimer.updateTime();
    }

    @Override
    public void update() {
        stats.update();
        elapsedTimer.updateTime();
    }

    @Override
    public int countStats() {
        return stats.countStats();
    }

    @Override
    public ProcessStats getStats(int index) {
        com.android.internal.os.ProcessCpuTracker.Stats statsItem = stats.getStats(index);
        // The elapsed time is narrowed to int and becomes the denominator of the CPU percentage in
        // ApplicationProcessStatsManager.
        return new ProcessStats(statsItem.pid, statsItem.name, statsItem.rel_utime, statsItem.rel_stime, (int)elapsedTimer.getElapsedTime(), statsItem.working);
    }
}
