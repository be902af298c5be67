package net.quaritor.mobicontrol.android.mdm.facade;

/**
 * The application policy of Samsung's enterprise SDK: installs, uninstalls and updates packages
 * and keeps their launch, install and uninstall states.
 */
public interface ApplicationPolicy {
    boolean installApplication(String packageFileName, boolean installOnSdCard);

    boolean uninstallApplication(String packageName, boolean keepDataAndCache);

    boolean isApplicationInstalled(String packageName);

    boolean updateApplication(String packageFileName);

    void setEnableApplication(String packageName);

    void setDisableApplication(String packageName);

    void setApplicationInstallationEnabled(String packageName);

    void setApplicationInstallationDisabled(String packageName);

    void setApplicationUninstallationEnabled(String packageName);

    void setApplicationUninstallationDisabled(String packageName);

    boolean isApplicationRunning(String packageName);

    ManagedAppInfo[] getManagedApplicationStatus(String packageName);

    boolean wipeApplicationData(String packageName);

    boolean deleteManagedAppInfo(String packageName);
}
