/*
 * Keeps a snapshot of per-process CPU statistics keyed by lowercased process name and turns it
 * into CPU-percentage and memory figures for a package. update() must run before lookups, since
 * lookups only read the map it fills. Packages with no matching process get -1 as pid and zero
 * usage.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;

import javax.inject.Inject;

public class ApplicationProcessStatsManager {
	/**
	 * Shifting left by 10 multiplies by 1024, turning the kilobyte PSS figure into bytes; e.g.
	 * 2048 kB becomes 2,097,152.
	 */
	private static final int SHIFT_BITS = 10;
	private static final int PERCENT_100 = 100;
	
	/**
	 * update() replaces all entries on each call, so an exited process has no stats after the
	 * next update.
	 */
	private final HashMap<String, ProcessStats> statsMap = new HashMap<String, ProcessStats>();
    private final ActivityManager activityManager;
    private final ProcessStatsAdapter processStats;

	@Inject
	public ApplicationProcessStatsManager(ActivityManager activityManager, ProcessStatsAdapter processStatsAdapter) {
		this.activityManager = activityManager;
		processStats = processStatsAdapter;
	}

	public int getProcessId(String packageName) {
		// The lowercased key matches how update() stores names, so lookups ignore case; before the
		// first update() every package returns -1.
		ProcessStats stats = statsMap.get(packageName.toLowerCase());
		return stats == null ? -1 : stats.getPid();
	}
	
    public ApplicationResourcesUsageInfo getUsageInfo(String packageName) {
        ProcessStats stats = statsMap.get(packageName.toLowerCase());
        // A null stats entry is passed on, and both helpers then report zero.
        return new ApplicationResourcesUsageInfo(getCpuUsage(stats), getMemoryUsage(stats));
    }

    private long getProcessMemoryUsage(int pid) {
        long usage = 0;
        
        // A negative pid skips the system query, so memory usage is zero.
        if (pid >= 0) {
            Debug.MemoryInfo[] mis = activityManager.getProcessMemoryInfo(new int[] {pid});
            if (mis != null && mis.length > 0) {
            	usage = mis[0].getTotalPss();
            }
        }
        
        return usage << SHIFT_BITS;
    }
    
  	private long getMemoryUsage(ProcessStats stats) {
		return stats == null ? 0 : getProcessMemoryUsage(stats.getPid());
	}

	/**
	 * Percentage of elapsed time the process spent in user and system mode: usage 30 over total
	 * 120 gives 25. A zero total becomes 1 to avoid division by zero, and usage is capped at
	 * total, keeping the result between 0 and 100 so it fits a byte.
	 */
	private static byte getCpuUsage(ProcessStats stats) {
		byte cpuUsage = 0;
		if (stats != null && stats.isWorking()) {
			long usage = stats.getRelUtime() + stats.getRelStime();
			long total = stats.getRelTime();
	        if (total == 0) {
	        	total = 1;
	        }
        
	        if (usage > total) {
	        	usage = total;
	        }
	        cpuUsage = (byte)(PERCENT_100 * usage / total);
		}
		return cpuUsage;
	}

    /**
     * Refreshes the adapter, then rebuilds the map; if two processes share a lowercased name, the
     * one with the higher index wins.
     */
    void update() {
		processStats.update();
		statsMap.clear();

		int count = processStats.countStats();
		
		for (int i = 0; i < count; i++) {
			ProcessStats stat = processStats.getStats(i);
			statsMap.put(stat.getName().toLowerCase(), stat);
		}
	}
}
