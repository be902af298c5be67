package net.quaritor.mobicontrol.android.mdm.facade;

/**
 * The record the application policy keeps for a managed package; a flag value other than 0 means
 * its uninstallation is disabled.
 */
public class ManagedAppInfo {
    private final int appUninstallationDisabled;

    public ManagedAppInfo(final int appUninstallationDisabled) {
        this.appUninstallationDisabled = appUninstallationDisabled;
    }

    public int getAppUninstallationDisabled() {
        return appUninstallationDisabled;
    }
}
