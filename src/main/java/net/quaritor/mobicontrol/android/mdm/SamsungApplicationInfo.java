package net.quaritor.mobicontrol.android.mdm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.quaritor.mobicontrol.android.mdm.facade.ManagedAppInfo;
import net.quaritor.mobicontrol.appcontrol.ApplicationInfo;

/**
 * Samsung MDM application info. A package with a managed record of the application policy takes
 * its launch and uninstall states from that record; any other follows Android's enabled flag and
 * may be uninstalled.
 */
public class SamsungApplicationInfo extends ApplicationInfo {

    private final boolean launchEnabled;
    private final boolean uninstallationEnabled;
    private final boolean isManaged;

    public SamsungApplicationInfo(final PackageManager androidPackageManager,
                                  final PackageInfo packageInfo,
                                  final boolean applicationRunning,
                                  final ManagedAppInfo managedAppInfo) {
        super(androidPackageManager, packageInfo, applicationRunning);

        isManaged = managedAppInfo != null;
        if (isManaged) {
            launchEnabled = managedAppInfo.getAppDisabled() == 0;
            uninstallationEnabled = managedAppInfo.getAppUninstallationDisabled() == 0;
        } else {
            launchEnabled = packageInfo.applicationInfo.enabled;
            uninstallationEnabled = true;
        }
    }

    @Override
    public boolean isManaged() {
        return isManaged;
    }

    @Override
    public boolean isLaunchEnabled() {
        return launchEnabled;
    }

    @Override
    public boolean isUninstallationEnabled() {
        return uninstallationEnabled;
    }
}
