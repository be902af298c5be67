package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.collect.ImmutableCollection;

import java.util.List;

/**
 * Keeps all user actions with applications: starting, installation, removing.
 * Checking installed applications and running applications.
 */
public interface ApplicationManager {

    /**
     * Return a list of strings of all packages
     * installed on currently running OS.
     * @return a list of string that describes installed packages
     */
    List<String> getInstalledPrograms();

    /**
     * Return a list of ApplicationInfo of all packages
     * installed on currently running OS.
     *
     * @return a list of ApplicationInfo
     */
    List<ApplicationInfo> getApplicationsInfo();

    /**
     * returns a list of strings of all system packages
     * installed on currently running OS.
     * system packages are packages that cannot be removed
     * on the managed device.
     * @return a list of string that describes installed system packages
     */
    List<String> getInstalledSystemPrograms();

    /**
     * Checks if an app with a given package name is installed on the device
     *
     * @param packageName
     * @return a boolean indication if app is installed
     */
    boolean isApplicationInstalled(String packageName);


    /**
     * Disable application launch if it is supported.
     *
     * @param packageName
     */
    void disableApplicationLaunch(String packageName);

    /**
     * Enable application launch if it is supported.
     *
     * @param packageName
     */
    void enableApplicationLaunch(String packageName);

    /**
     * Can enable application install
     *
     * @param packageName
     */
    void enableApplicationInstallation(String packageName);

    /**
     * Can disable application install
     *
     * @param packageName
     */
    void disableApplicationInstallation(String packageName);

    /**
     * Can enable application uninstall
     *
     * @param packageName
     */
    void enableApplicationUninstallation(String packageName);

    /**
     * Can disable application uninstall
     *
     * @param packageName
     */
    void disableApplicationUninstallation(String packageName);

    /**
     * Start the default activity of the package.
     *
     * @param packageName
     */
    void startDefaultPackageActivity(String packageName);


    /**
     * Checks if an app with a given name is running
     *
     * @param packageName
     * @return a boolean indication if app is running
     */
    boolean isApplicationRunning(String packageName);

    /**
     * False when the package is not installed or its launch is disabled.
     */
    boolean isApplicationEnabled(String packageName);
    /**
     * True when the package may be uninstalled. GenericApplicationManager always answers true.
     */
    boolean isApplicationUninstallEnabled(String packageName);
    /**
     * In GenericApplicationManager, 0 means the request reached the system installer and -1 means
     * it failed. 0 does not mean the install has finished.
     */
    int installApplication(String packageFileName, StorageType destination);
    /**
     * GenericApplicationManager sends this through installApplication, with internal memory as the
     * destination.
     */
    int updateApplication(String packageNameNoExt);
    /**
     * 0 only means the uninstall screen was started, not that the package is gone. Failure is -1.
     */
    int uninstallApplication(String packageName);
    /**
     * GenericApplicationManager always returns false.
     */
    boolean wipeApplicationData(String packageFileName);

    /**
     * Determines if an activity with the given description is running
     *
     */
    boolean isActivityRunning(Context context, String activityDesc);

    /**
     *
     * @return a list of package names of active launchers that are not from SOTI
     */
    ImmutableCollection<String> getNonSotiLaunchers();

    /**
     * Disables a component with a fully formed class name
     * @param fullComponentName
     */
    void disableComponent(String fullComponentName);

    /**
     * Enables a component with a fully formed class name
     * @param fullComponentName
     */
    void enableComponent(String fullComponentName);

    /**
     * Remove application from the list of managed info.
     * @param packageName
     */
    boolean removeManagedInfoForApplication(String packageName);


}
