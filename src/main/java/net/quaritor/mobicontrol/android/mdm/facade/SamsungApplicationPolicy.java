package net.quaritor.mobicontrol.android.mdm.facade;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Passes each call to the device's Samsung application policy and turns its records into the
 * facade's.
 */
public class SamsungApplicationPolicy implements ApplicationPolicyV2 {
    private final android.app.enterprise.ApplicationPolicy policy;

    public SamsungApplicationPolicy(final android.app.enterprise.ApplicationPolicy policy) {
        Assert.notNull(policy, "policy parameter can't be null.");
        this.policy = policy;
    }

    @Override
    public boolean installApplication(final String packageFileName, final boolean installOnSdCard) {
        return policy.installApplication(packageFileName, installOnSdCard);
    }

    @Override
    public boolean uninstallApplication(final String packageName, final boolean keepDataAndCache) {
        return policy.uninstallApplication(packageName, keepDataAndCache);
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        return policy.isApplicationInstalled(packageName);
    }

    @Override
    public boolean updateApplication(final String packageFileName) {
        return policy.updateApplication(packageFileName);
    }

    @Override
    public void setEnableApplication(final String packageName) {
        policy.setEnableApplication(packageName);
    }

    @Override
    public void setDisableApplication(final String packageName) {
        policy.setDisableApplication(packageName);
    }

    @Override
    public void setApplicationInstallationEnabled(final String packageName) {
        policy.setApplicationInstallationEnabled(packageName);
    }

    @Override
    public void setApplicationInstallationDisabled(final String packageName) {
        policy.setApplicationInstallationDisabled(packageName);
    }

    @Override
    public void setApplicationUninstallationEnabled(final String packageName) {
        policy.setApplicationUninstallationEnabled(packageName);
    }

    @Override
    public void setApplicationUninstallationDisabled(final String packageName) {
        policy.setApplicationUninstallationDisabled(packageName);
    }

    @Override
    public boolean isApplicationRunning(final String packageName) {
        return policy.isApplicationRunning(packageName);
    }

    @Override
    public ManagedAppInfo[] getManagedApplicationStatus(final String packageName) {
        final android.app.enterprise.ManagedAppInfo[] records = policy.getManagedApplicationStatus(packageName);
        if (records == null) {
            return null;
        }
        final ManagedAppInfo[] result = new ManagedAppInfo[records.length];
        for (int i = 0; i < records.length; i++) {
            result[i] = new ManagedAppInfo(records[i].mAppDisabled, records[i].mAppUninstallationDisabled);
        }
        return result;
    }

    @Override
    public boolean wipeApplicationData(final String packageName) {
        return policy.wipeApplicationData(packageName);
    }

    @Override
    public boolean deleteManagedAppInfo(final String packageName) {
        return policy.deleteManagedAppInfo(packageName);
    }

    @Override
    public boolean stopApp(final String packageName) {
        return policy.stopApp(packageName);
    }

    @Override
    public List<AppInfo> getMostCpuUsageApps(final int appCount, final boolean showAllProcesses) {
        final List<AppInfo> result = new ArrayList<AppInfo>();
        final List<android.app.enterprise.AppInfo> usages = policy.getMostCpuUsageApps(appCount, showAllProcesses);
        if (usages != null) {
            for (final android.app.enterprise.AppInfo usage : usages) {
                result.add(new AppInfo(usage.mPackageName, usage.mUsage));
            }
        }
        return result;
    }

    @Override
    public String getApplicationName(final String packageName) {
        return policy.getApplicationName(packageName);
    }

    @Override
    public long getApplicationMemoryUsage(final String packageName) {
        return policy.getApplicationMemoryUsage(packageName);
    }

    @Override
    public long getApplicationCacheSize(final String packageName) {
        return policy.getApplicationCacheSize(packageName);
    }

    @Override
    public long getApplicationCodeSize(final String packageName) {
        return policy.getApplicationCodeSize(packageName);
    }

    @Override
    public long getApplicationDataSize(final String packageName) {
        return policy.getApplicationDataSize(packageName);
    }

    @Override
    public long getApplicationCpuUsage(final String packageName) {
        return policy.getApplicationCpuUsage(packageName);
    }
}
