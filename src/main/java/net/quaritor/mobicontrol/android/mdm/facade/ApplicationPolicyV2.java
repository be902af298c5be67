package net.quaritor.mobicontrol.android.mdm.facade;

import java.util.List;

/**
 * The application policy of Samsung MDM 2 and later: it also stops applications and reports their
 * CPU, memory and storage use.
 */
public interface ApplicationPolicyV2 extends ApplicationPolicy {
    boolean stopApp(String packageName);

    List<AppInfo> getMostCpuUsageApps(int appCount, boolean showAllProcesses);

    String getApplicationName(String packageName);

    long getApplicationMemoryUsage(String packageName);

    long getApplicationCacheSize(String packageName);

    long getApplicationCodeSize(String packageName);

    long getApplicationDataSize(String packageName);

    long getApplicationCpuUsage(String packageName);
}
