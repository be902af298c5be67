/*
 * Extends the V1 manager with stopping applications, listing running applications and giving
 * per-application size and usage details. These come from the V2 policy combined with the package,
 * task and service lists of ApplicationInfoHelper. The Settings package is a special case:
 * enabling or disabling its launch calls RestrictionPolicy.allowSettingsChanges instead of the
 * application policy. A listing fetches the CPU-usage table once and matches each running package
 * against it.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quaritor.mobicontrol.android.mdm.facade.AppInfo;
import net.quaritor.mobicontrol.android.mdm.facade.ApplicationPolicy;
import net.quaritor.mobicontrol.android.mdm.facade.ApplicationPolicyV2;
import net.quaritor.mobicontrol.android.mdm.facade.EnterpriseDeviceManagerV2;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationResourcesUsageInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationSizeInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.logging.Logger;

public class MdmV2ApplicationManager extends MdmV1ApplicationManager
        implements MdmApplicationControlManager, ApplicationInfoManager {
    /**
     * Compared with a case-sensitive equals in both launch methods, so only this exact string
     * takes the Settings path.
     */
    protected static final String PACKAGE_NAME_SETTINGS = "com.android.settings";
    /**
     * The same policy object the parent holds, kept here under its V2 type so the V2-only queries
     * can be called.
     */
    private final ApplicationPolicyV2 appPolicy;
    private final ApplicationInfoHelper applicationInfoHelper;
    private final RestrictionPolicy restrictionPolicy;
    /**
     * Used only by setSettingsEnabled.
     */
    private final Logger logger;

    @Inject
    public MdmV2ApplicationManager(final Context context,
            final EnterpriseDeviceManagerV2 enterpriseDeviceManagerV2,
            final ApplicationInfoHelper applicationInfoHelper,
            final RestrictionPolicy restrictionPolicy, Logger logger) {
        super(context, enterpriseDeviceManagerV2, logger);
        ApplicationPolicy ap = enterpriseDeviceManagerV2.getApplicationPolicy();
        // If the device manager returns a policy that is not an ApplicationPolicyV2, this cast
        // throws ClassCastException and the object is never built.
        appPolicy = (ApplicationPolicyV2) ap;
        this.applicationInfoHelper = applicationInfoHelper;
        this.restrictionPolicy = restrictionPolicy;
        this.logger = logger;
    }

    @Override
    public boolean stopApplication(final String packageName) {
        return appPolicy.stopApp(packageName);
    }

    /**
     * Linear scan with a case-insensitive package match, and the first match wins. A package
     * missing from the list gets 0. The byte cast keeps values from 0 to 127 unchanged.
     */
    private static byte findApplicationCPUUsage(
            final Collection<AppInfo> cpuUsagesList, final String packageName) {
        for (AppInfo iter : cpuUsagesList) {
            if (packageName.equalsIgnoreCase(iter.getPackageName())) {
                return (byte) iter.getUsage();
            }
        }
        return 0;
    }

    @Override
    public List<RunningApplicationInfo> getRunningApplications()
            throws ActivityManagerException {
        List<RunningApplicationInfo> resultList = new ArrayList<RunningApplicationInfo>();
        List<String> packagesList = applicationInfoHelper
                .getRunningApplicationsPackages();
        // Fetched once before the loop, so every package is matched against the same snapshot
        // instead of querying the policy per package. The arguments 0 and true are passed as they
        // stand.
        List<AppInfo> mostCpuUsageApps = appPolicy.getMostCpuUsageApps(0, true);
        // Any exception from the per-package queries is wrapped in ActivityManagerException. The
        // two calls before this try are not wrapped.
        try {
            for (String packageName : packagesList) {
                String appName = appPolicy.getApplicationName(packageName);
                long applicationRAMUsage = appPolicy
                        .getApplicationMemoryUsage(packageName);
                // CPU comes from the shared snapshot and falls back to 0, while RAM is queried
                // live for each package.
                ApplicationResourcesUsageInfo usageInfo = new ApplicationResourcesUsageInfo(
                        findApplicationCPUUsage(mostCpuUsageApps, packageName),
                        applicationRAMUsage);
                RunningApplicationInfo appInfo = new RunningApplicationInfo(
                        packageName, appName, usageInfo);
                resultList.add(appInfo);
            }
            return resultList;
        } catch (Exception e) {
            throw new ActivityManagerException(e);
        }
    }

    @Override
    public RunningApplicationDetails getRunningApplicationDetails(
            final String packageName) throws ActivityManagerException {
        // The three sizes are read in cache, code, data order, which is the order the
        // ApplicationSizeInfo constructor takes.
        long applicationCacheSize = appPolicy
                .getApplicationCacheSize(packageName);
        long applicationCodeSize = appPolicy
                .getApplicationCodeSize(packageName);
        long applicationDataSize = appPolicy
                .getApplicationDataSize(packageName);

        ApplicationSizeInfo applicationSizeInfo = new ApplicationSizeInfo(
                applicationCacheSize, applicationCodeSize, applicationDataSize);

        // Unlike the listing, CPU is queried directly for this one package rather than looked up
        // in the most-CPU table.
        byte cpuUsage = (byte) appPolicy.getApplicationCpuUsage(packageName);
        long applicationRAMUsage = appPolicy
                .getApplicationMemoryUsage(packageName);

        ApplicationResourcesUsageInfo resourcesUsageInfo = new ApplicationResourcesUsageInfo(
                cpuUsage, applicationRAMUsage);

        // The task and service lists come from the helper, not the policy, so the details mix two
        // sources taken at slightly different moments.
        return new RunningApplicationDetails(applicationSizeInfo,
                resourcesUsageInfo,
                applicationInfoHelper.getRunningTasks(packageName),
                applicationInfoHelper.getRunningServices(packageName));
    }

    @Override
    public void enableApplicationLaunch(final String packageName) {
        // Calls equals on the argument, so a null packageName throws NullPointerException here
        // before any policy call.
        if (packageName.equals(PACKAGE_NAME_SETTINGS)) {
            setSettingsEnabled(true);
        } else {
            getAppPolicy().setEnableApplication(packageName);
        }
    }

    @Override
    public void disableApplicationLaunch(final String packageName) {
        // Names other than Settings are handled by the parent, including its
        // PREDEFINED_EXCEPTIONS check.
        if (packageName.equals(PACKAGE_NAME_SETTINGS)) {
            // Settings is switched through the restriction policy, and the PREDEFINED_EXCEPTIONS
            // check in the parent is not applied to it.
            setSettingsEnabled(false);
        } else {
            super.disableApplicationLaunch(packageName);
        }
    }

    /**
     * true allows changes to Settings and false blocks them. The outcome is only logged, so a
     * failed change is invisible to the caller.
     */
    private void setSettingsEnabled(final boolean enabledState) {
        boolean stateChanged = restrictionPolicy.allowSettingsChanges(enabledState);
        logger.debug("[MdmV2ApplicationManager][setSettingsEnabled] settings change to state: %s, change successful: %s",
                enabledState, stateChanged);
    }
}
