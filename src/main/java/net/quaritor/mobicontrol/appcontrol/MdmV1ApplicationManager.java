/*
 * Runs application management through an enterprise ApplicationPolicy facade that is taken from
 * the EnterpriseDeviceManager once, when the object is built. Install, update and uninstall turn
 * the policy's boolean result into 0 for success and -1 for failure. The policy's managed-app
 * status is reduced to its first entry, and that entry drives both the uninstall-enabled check and
 * the ApplicationInfo objects built here. Subclasses reach the same policy instance through
 * getAppPolicy.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.android.mdm.SamsungApplicationInfo;
import net.quaritor.mobicontrol.android.mdm.facade.ApplicationPolicy;
import net.quaritor.mobicontrol.android.mdm.facade.EnterpriseDeviceManager;
import net.quaritor.mobicontrol.android.mdm.facade.ManagedAppInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public class MdmV1ApplicationManager extends BaseApplicationManager {
    /**
     * Fetched once in the constructor, and every operation below goes through it via getAppPolicy.
     */
    private final ApplicationPolicy appPolicy;

    @Inject
    public MdmV1ApplicationManager(final Context context,
            final EnterpriseDeviceManager enterpriseDeviceManager,
            final Logger logger) {
        super(context, logger);

        // The assert runs before the device manager is dereferenced, so a missing dependency fails
        // with this message rather than with a bare NullPointerException.
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        appPolicy = enterpriseDeviceManager.getApplicationPolicy();
    }

    /**
     * Protected so that subclasses such as the V2 manager call into the same policy instance that
     * this class uses.
     */
    protected ApplicationPolicy getAppPolicy() {
        return appPolicy;
    }

    @Override
    public int installApplication(final String packageFileName, final StorageType destination) {
        // true maps to 0 and false to -1, and destination.isSdCard() decides whether the package
        // goes to the SD card.
        return getAppPolicy().installApplication(packageFileName, destination.isSdCard()) ? 0 : -1;
    }

    @Override
    public int uninstallApplication(final String packageName) {
        // Mapped the same way as install: a false from the policy gives -1 and true gives 0. The
        // false argument is passed as it stands.
        return !getAppPolicy().uninstallApplication(packageName, false) ? -1 : 0;
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        return getAppPolicy().isApplicationInstalled(packageName);
    }

    @Override
    public int updateApplication(final String unpackedPath) {
        return getAppPolicy().updateApplication(unpackedPath) ? 0 : -1;
    }

    @Override
    public void enableApplicationLaunch(final String packageName) {
        getAppPolicy().setEnableApplication(packageName);
    }

    @Override
    public void disableApplicationLaunch(final String packageName) {
        // Names in PREDEFINED_EXCEPTIONS are skipped without a call or a log line, so the caller
        // cannot tell a skip from a success.
        if (!PREDEFINED_EXCEPTIONS.contains(packageName)) {
            getAppPolicy().setDisableApplication(packageName);
        }
    }

    @Override
    public void enableApplicationInstallation(final String packageName) {
        getAppPolicy().setApplicationInstallationEnabled(packageName);
    }

    @Override
    public void disableApplicationInstallation(final String packageName) {
        getAppPolicy().setApplicationInstallationDisabled(packageName);
    }

    @Override
    public void enableApplicationUninstallation(final String packageName) {
        getAppPolicy().setApplicationUninstallationEnabled(packageName);
    }

    @Override
    public void disableApplicationUninstallation(final String packageName) {
        getAppPolicy().setApplicationUninstallationDisabled(packageName);        
    }

    @Override
    public boolean isApplicationRunning(final String packageName) {
        return getAppPolicy().isApplicationRunning(packageName);
    }

    /**
     * Only the first element of the policy's array is used. A null array or an empty one gives
     * null, which callers must accept.
     */
    private ManagedAppInfo getManagedApplicationInfo(final String packageName) {
        ManagedAppInfo[] appInfo = getAppPolicy().getManagedApplicationStatus(packageName);
        if (appInfo != null && appInfo.length != 0) {
            return appInfo[0];
        }
        return null;
    }

    @Override
    public boolean isApplicationUninstallEnabled(final String packageName) {
        ManagedAppInfo appInfo = getManagedApplicationInfo(packageName);
        // With no managed info the app counts as uninstallable. Otherwise it counts only when the
        // flag is 0, so a flag of 1 returns false.
        return appInfo == null || appInfo.getAppUninstallationDisabled() == 0;
    }

    @Override
	public boolean wipeApplicationData(final String packageName) {
        return getAppPolicy().wipeApplicationData(packageName);
	}

    @Override
    public boolean removeManagedInfoForApplication(final String packageName) {
        return getAppPolicy().deleteManagedAppInfo(packageName);
    }

    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo pkgInfo) {
        // The managed info passed here may be null when the policy has no record for the package.
        final ApplicationInfo appInfo =
                new SamsungApplicationInfo(getAndroidPackageManager(),
                        pkgInfo,
                        isApplicationRunning(pkgInfo.packageName),
                        getManagedApplicationInfo(pkgInfo.packageName));
        return appInfo;
    }
}
