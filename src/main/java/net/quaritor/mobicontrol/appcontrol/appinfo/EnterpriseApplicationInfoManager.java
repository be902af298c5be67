/*
 * Builds running-application summaries and per-package details by combining the package manager,
 * the process statistics manager, the size manager and the running task and service helper. Both
 * public methods call update() on the statistics manager before reading usage, so the figures come
 * from a fresh snapshot. Labels that cannot be resolved come back as null.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;
import net.quaritor.mobicontrol.logging.Logger;

public class EnterpriseApplicationInfoManager implements ApplicationInfoManager {
	private final PackageManager packageManager;
	private final PackageSizeInfoManager packageSizeInfoManager;
	private final ApplicationProcessStatsManager applicationProcessStatsManager;
    private final ApplicationInfoHelper applicationInfoHelper;
	private final Logger logger;

	@Inject
	public EnterpriseApplicationInfoManager(PackageManager packageManager, PackageSizeInfoManager packageSizeInfoManager,
	                                        ApplicationProcessStatsManager applicationProcessStatsManager, ApplicationInfoHelper applicationInfoHelper, Logger logger) {
		this.packageManager = packageManager;
		this.packageSizeInfoManager = packageSizeInfoManager;
		this.applicationProcessStatsManager = applicationProcessStatsManager;
        this.applicationInfoHelper = applicationInfoHelper;
		this.logger = logger;
	}

	/**
	 * An unknown package logs a warning and yields null instead of throwing.
	 */
	private ApplicationInfo getApplicationInfo(String packageName) {
		ApplicationInfo app;
		try {
			app = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			app = null;
			logger.warn("Failed to retrieve application info for " + packageName, e);
		}
		return app;
	}

	private String getApplicationName(String packageName) {
		final ApplicationInfo app = getApplicationInfo(packageName);
		// With no application info, the name stays null and is passed on as such to
		// RunningApplicationInfo.
		return app != null ? app.loadLabel(packageManager).toString() : null;
	}

    @Override
	public List<RunningApplicationInfo> getRunningApplications() {
        List<RunningApplicationInfo> resultList = new ArrayList<RunningApplicationInfo>();
		List<String> packagesList = applicationInfoHelper.getRunningApplicationsPackages();
		// The package list is read before the statistics snapshot, and the single update() serves
		// every package in the loop.
		applicationProcessStatsManager.update();
		for(String packageName : packagesList) {
            String appName = getApplicationName(packageName);
            // Usage is looked up by package name against lowercased process names, so a package
            // whose process is named differently gets zero CPU and zero memory.
            ApplicationResourcesUsageInfo usageInfo = applicationProcessStatsManager.getUsageInfo(packageName);
            RunningApplicationInfo appInfo = new RunningApplicationInfo(packageName, appName, usageInfo);
			resultList.add(appInfo);
		}
		return resultList;
	}

    @Override
	public RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException {
        // May be null, because EnterprisePackageSizeInfoManager returns null on timeout or a
        // failed callback.
        ApplicationSizeInfo applicationSizeInfo = packageSizeInfoManager.getPackageInfo(packageName);
        applicationProcessStatsManager.update();
        ApplicationResourcesUsageInfo resourcesUsageInfo = applicationProcessStatsManager.getUsageInfo(packageName);

		// Tasks and services are matched on exact, case-sensitive package names, whereas the usage
		// lookup above ignores case.
		List<RunningTaskInfo> runningTasks = applicationInfoHelper.getRunningTasks(packageName);
        List<RunningServiceInfo> runningServices = applicationInfoHelper.getRunningServices(packageName);

        return new RunningApplicationDetails(applicationSizeInfo, resourcesUsageInfo, runningTasks, runningServices);
	}
}
