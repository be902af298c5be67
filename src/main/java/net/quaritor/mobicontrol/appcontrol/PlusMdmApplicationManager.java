/*
 * Manages applications through package-manager and activity-manager adapters and the Android
 * PackageManager instead of an enterprise policy. Install, update and uninstall turn any
 * non-negative adapter status into 0 and pass negative statuses through. If the adapter throws,
 * the exception is logged and a preset code is returned: -2 for install and update, -1 for
 * uninstall. Launch enable and disable accept either a package name or a flattened component name
 * containing "/", and trim the input first. The installation and uninstallation restriction
 * methods do nothing, uninstall is always reported as enabled, and removing managed info always
 * reports false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.ActivityManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageManagerAdapter;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public class PlusMdmApplicationManager extends BaseApplicationManager {
    /**
     * With a minimum of 1, validation rejects only the empty string left after trimming.
     */
    private static final int MIN_APPLICATION_NAME_LENGTH = 1;
    private static final String SETTINGS_PACKAGE_NAME     = "com.android.settings";

    private final PackageManagerAdapter packageManager;
    private final ActivityManagerAdapter activityManager;

    @Inject
    public PlusMdmApplicationManager(final Context context,
            final Logger logger,
            final PackageManagerAdapter packageManager,
            final ActivityManagerAdapter activityManager) {
        super(context, logger);

        Assert.notNull(packageManager, "packageManager parameter can't be null.");
        Assert.notNull(activityManager, "activityManager parameter can't be null.");

        this.packageManager = packageManager;
        this.activityManager = activityManager;
    }

    @Override
    public int installApplication(final String packageFileName, final StorageType destination) {
        // Stays -2 only when the adapter throws. For example, an exception is logged and -2 is
        // returned.
        int error = -2;
        try {
            // Any destination other than INTERNAL_MEMORY, including null, selects external
            // installation.
            final InstallFlags flags = (destination == StorageType.INTERNAL_MEMORY) ? InstallFlags.INSTALL_INTERNAL : InstallFlags.INSTALL_EXTERNAL;
            error = packageManager.installApplication(packageFileName, flags);
        } catch (Exception ex) {
            getLogger().error("installApplication failed", ex);
        }

        getLogger().debug("installApplication [%s] status[%d]", packageFileName, error);
        // For example, a status of 1 becomes 0 and a status of -3 is returned as -3.
        if (error >= 0) {
            error = 0;
        }

        return error;
    }

    @Override
    public int updateApplication(final String packageFileName) {
        int error = -2;
        try {
            // An update is an install with the replace-existing flag, so it shares the install
            // path and the status mapping.
            error = packageManager.installApplication(packageFileName, InstallFlags.INSTALL_REPLACE_EXISTING);
        } catch (Exception ex) {
            getLogger().error("installApplication failed", ex);
        }

        getLogger().debug("updateApplication [%s] status[%d]", packageFileName, error);
        if (error >= 0) {
            error = 0;
        }

        return error;
    }

    @Override
    public int uninstallApplication(final String packageName) {
        // Stays -1 only if the adapter throws. The flag argument 0 is passed as it stands.
        int error = -1;
        try {
            error = packageManager.uninstallApplication(packageName, 0);
        } catch (Exception ex) {
            getLogger().error("uninstallApplication failed", ex);
        }

        getLogger().debug("uninstallApplication [%s] status[%d]", packageName, error);
        if (error >= 0) {
            error = 0;
        }

        return error;
    }

    @Override
    public boolean wipeApplicationData(final String packageName) {
        // false covers both a failed wipe and an exception, and callers cannot tell them apart.
        boolean result = false;
        try {
            result = activityManager.wipeApplicationData(packageName);
        } catch (Exception ex) {
            getLogger().error("wipeApplicationData failed", ex);
        }

        return result;
    }

    @Override
    public boolean isApplicationRunning(String packageName) {
        // An exception is logged and reported as "not running".
        boolean result = false;
        try {
            result = activityManager.getApplicationIsRunning(packageName);
        } catch (Exception ex) {
            getLogger().error("isApplicationRunning failed", ex);
        }

        return result;
    }

    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo pkgInfo) {
        // The enabled state comes from pkgInfo.applicationInfo, and no managed info is involved,
        // unlike the MDM managers.
        return new ApplicationInfo(getAndroidPackageManager(),
                pkgInfo,
                isApplicationRunning(pkgInfo.packageName),
                pkgInfo.applicationInfo.enabled);
    }

    /**
     * Any slash makes the name count as a component, for example "com.example/.Main", which
     * ComponentName.unflattenFromString can parse.
     */
    private boolean isActivity(final String packageComponentName) {
        return packageComponentName.contains("/");
    }

    /**
     * Checks only the length, not the format or whether the package exists.
     */
    private boolean validatePackageName( final String enterApplicationName) {
        boolean valid = true;

        if ( enterApplicationName.length() < MIN_APPLICATION_NAME_LENGTH ) {
            getLogger().debug("The application name entered is too short, aborting..");
            valid = false;
        }

        return (valid);
    }

    @Override
    public void enableApplicationLaunch(final String nameEntered) {
        getLogger().debug("enabling the application: %s", nameEntered);
        try
        {
            String nameUsed = "";
            // null is turned into an empty string, which validation then rejects, so nothing is
            // changed.
            if(null == nameEntered) nameUsed = "";
            else                    nameUsed = nameEntered.trim();
            if ( validatePackageName(nameUsed) == true ) {
                if ( isActivity(nameUsed) == true ) {
                    ComponentName cN = ComponentName.unflattenFromString(nameUsed);
                     // DONT_KILL_APP keeps a running app alive when one of its components is
                     // re-enabled.
                     getAndroidPackageManager().setComponentEnabledSetting(cN,
                                                                           PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                                                           PackageManager.DONT_KILL_APP);
                }
                else {
                    // Enables the whole package, with flags 0.
                    getAndroidPackageManager().setApplicationEnabledSetting(nameUsed,
                                                                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
                                                                            0);                    
                }
                getLogger().debug("the application %s is enabled", nameUsed);
            }
        } catch (IllegalArgumentException e)
        {
            // PackageManager throws IllegalArgumentException for an unknown package or component.
            // That case is logged as a warning, and other exceptions propagate.
            getLogger().warn("enableApplicationLaunch: IllegalArgumentException: " + e.toString());
        }
    }

    @Override
    public void disableApplicationLaunch(final String nameEntered) {
        // The exception list is checked against the untrimmed name, and a null name passes this
        // check and is then rejected by validation.
        if (nameEntered == null || !PREDEFINED_EXCEPTIONS.contains(nameEntered)) {
            getLogger().debug("disabling the application: %s", nameEntered);
            try
            {
                String nameUsed = "";
                if(null == nameEntered) nameUsed = "";
                else                    nameUsed = nameEntered.trim();
                if ( validatePackageName(nameUsed) == true ) {
                    if ( isActivity(nameUsed) == true ) {
                        ComponentName cN = ComponentName.unflattenFromString(nameUsed);
                         // Flags 0 rather than DONT_KILL_APP, so Android may kill the app when a
                         // component is disabled.
                         getAndroidPackageManager().setComponentEnabledSetting(cN,
                                                                               PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                                                               0);
                    }
                    else {
                        getAndroidPackageManager().setApplicationEnabledSetting(nameUsed,
                                                                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
                                                                                0);                    
                    }
                    getLogger().debug("the application %s is disabled", nameUsed);
                }
            }
            catch (IllegalArgumentException e) {
                // Disable failures are logged at error level, while enable failures are logged
                // only as warnings.
                getLogger().error("Illegal argument: " + e.toString());
            }
        }
    }



    @Override
    public boolean isApplicationUninstallEnabled(final String packageName) {
        // Always true because this manager keeps no uninstall restrictions.
        return true;
    }

    @Override
    public boolean removeManagedInfoForApplication(final String packageName) {
        // Always false because this manager has no managed-app records to remove.
        return false;
    }

    /**
     * This and the three methods below do nothing, so installation and uninstallation restrictions
     * are silently not applied.
     */
    @Override
    public void enableApplicationInstallation(final String packageName) {
    }

    @Override
    public void disableApplicationInstallation(final String packageName) {
    }

    @Override
    public void enableApplicationUninstallation(final String packageName) {
    }

    @Override
    public void disableApplicationUninstallation(final String packageName) {
    }

}
