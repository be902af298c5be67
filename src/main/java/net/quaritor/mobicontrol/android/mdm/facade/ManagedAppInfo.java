package net.quaritor.mobicontrol.android.mdm.facade;

/**
 * The record the application policy keeps for a managed package; a flag value other than 0 means
 * its launch or its uninstallation is disabled.
 */
public class ManagedAppInfo {
    private final int appDisabled;
    private final int appUninstallationDisabled;

    public ManagedAppInfo(final int appDisabled, final int appUninstallationDisabled) {
        this.appDisabled = appDisabled;
        this.appUninstallationDisabled = appUninstallationDisabled;
    }

    public int getAppDisabled() {
        return appDisabled;
    }

    public int getAppUninstallationDisabled() {
        return appUninstallationDisabled;
    }
}
