/*
 * Extends ApplicationInfo with LG MDM policy flags for installing, launching and uninstalling an
 * application. When an LG MDM state object is supplied, the package is marked managed and each
 * flag is disabled only where the state holds 2. Without one, installation and uninstallation stay
 * enabled and launch follows the Android package's enabled flag. getFlags packs these flags,
 * together with the running state, into a bitmask.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lge.mdm.config.LGMDMApplicationState;

/**
 * LG MDM application info.
 */
public class LgApplicationInfo extends ApplicationInfo {

    private boolean installationEnabled;
    private boolean launchEnabled;
    private boolean uninstallationEnabled;

    private boolean isManaged;

    public LgApplicationInfo(final PackageManager androidPackageManager,
                             final PackageInfo packageInfo,
                             final boolean applicationRunning,
                             final LGMDMApplicationState applicationState) {

        super(androidPackageManager, packageInfo, applicationRunning);

        // Initial default values
        this.launchEnabled = true;
        this.installationEnabled = true;
        this.uninstallationEnabled = true;

        // A null state means the manager holds no policy entry for this package, so the system's
        // own enabled flag decides launch.
        if (applicationState != null) {
            updateManagedInfo(applicationState);
        } else {
            launchEnabled = packageInfo.applicationInfo.enabled;
        }
    }

    @Override
    public String toString() {
        final String baseInfo = super.toString();
        final StringBuilder sb = new StringBuilder(baseInfo);

        sb.append(", installationEnabled=").append(isInstallationEnabled())
                .append(", uninstallationEnabled=").append(isUninstallationEnabled())
                .append(", numberOfTimesInstalled=").append("not supported")
                .append(", numberOfTimesUninstalled=").append("not supported")
                .append(", applicationSize=").append(getApplicationSize())
                .append(']');

        return sb.toString();
    }

    @Override
    protected int getFlags() {
        int info = 0;

        // Bits are 1 launch, 2 uninstall, 4 running, 8 install and 16 managed. For example, an
        // unmanaged package that is not running and has all three permissions enabled gives 1 + 2
        // + 8 = 11.
        info |= isLaunchEnabled() ? 1 : 0;
        info |= isUninstallationEnabled() ? 2 : 0;
        info |= isRunning() ? 4 : 0;
        info |= isInstallationEnabled() ? 8 : 0;
        info |= isManaged() ? 16 : 0;

        return info;
    }

    private void updateManagedInfo(final LGMDMApplicationState applicationState) {
        // The isManaged guard means the state is applied at most once; the constructor is the only
        // caller shown.
        if (applicationState != null && !isManaged) {
            isManaged = true;

            // 2 marks a disabled state
            this.launchEnabled = (applicationState.getEnable() != 2);
            this.installationEnabled = (applicationState.getAllowInstallation() != 2);
            this.uninstallationEnabled = (applicationState.getAllowUninstallation() != 2);
        }
    }

    @Override
    public boolean isManaged() {
        return isManaged;
    }

    public boolean isInstallationEnabled() {
        return installationEnabled;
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
