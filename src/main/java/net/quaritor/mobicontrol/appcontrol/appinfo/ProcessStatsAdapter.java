package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * CPU statistics of the running processes, taken between two updates.
 */
public interface ProcessStatsAdapter {
    void init();

    void update();

    int countStats();

    ProcessStats getStats(int index);
}
