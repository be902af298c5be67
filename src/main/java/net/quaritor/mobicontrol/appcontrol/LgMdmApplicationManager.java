/*
 * Manages applications through LG's MDM API as a singleton. Install, update and uninstall calls go
 * to LGMDMManager under one static lock and are followed by a wait of up to four seconds.
 * Per-package policy is kept in a local list of LGMDMApplicationState entries. Each enable or
 * disable call finds or creates the entry, changes one field on that same object, and pushes a
 * copy of the whole list to the device with setApplicationState. Launch state and ApplicationInfo
 * are read from the local list, while the uninstall-allowed check queries the device's list
 * directly.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The type LG MDM application manager.
 */
@Singleton
public class LgMdmApplicationManager extends BaseApplicationManager {
    private static final String TAG = "LG_MDM_AM";
    public static final String STATE_S = "{state=%s}";
    public static final String STATE_CONSISTENCY_PRE_CHECK_FAILED = "State consistency pre-check failed";

    /**
     * The wait in waitForPackageCmdCompletion uses this value, in milliseconds.
     */
    private static final int PACKAGE_CMD_TIMEOUT = 4000;

    /**
     * Being static, this lock is shared by all instances. It serializes install, update and
     * uninstall calls and is also the monitor those calls wait on afterwards.
     */
    private static final Object PACKAGE_CMD_SYNC_LOCK = new Object();
    /**
     * Guards every read and write of applicationStateList.
     */
    private static final Object APP_STATE_LIST_SYNC_LOCK = new Object();
    /**
     * Starts empty and gains entries only through the enable and disable methods. Until a package
     * has been set, lookups return null and callers fall back to other sources. Field values are 0
     * for default, 1 for enabled and 2 for disabled.
     */
    private final List<LGMDMApplicationState> applicationStateList = new ArrayList<>();
    private final MessageBus messageBus;
    private final LGMDMManager lgMdmManager;
    private final ComponentName deviceAdmin;

    @Inject
    public LgMdmApplicationManager(final Context context,
                                   final Logger logger,
                                   final MessageBus messageBus,
                                   @Admin final ComponentName deviceAdmin,
                                   final LGMDMManager lgMdmManager) {
        super(context, logger);

        logger.debug("[LgMdmApplicationManager][LgMdmApplicationManager] - begin");

        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        Assert.notNull(deviceAdmin, "deviceAdmin parameter can't be null.");
        Assert.notNull(lgMdmManager, "lgMdmManager parameter can't be null.");

        this.messageBus = messageBus;
        this.lgMdmManager = lgMdmManager;
        this.deviceAdmin = deviceAdmin;

        logger.debug("[LgMdmApplicationManager][LgMdmApplicationManager] - end");
    }

    @Override
    public int installApplication(final String packageFileName, final StorageType destination) {
        // The result stays -1 on every failure path and becomes 0 only when the package is found
        // installed after the wait.
        int resultCode = -1;

        getLogger().debug("[%s] Installing pkg=%s in storage=%s", TAG, packageFileName, destination);

        // A missing or unreadable file fails without calling the MDM API.
        if (!isPackageFileAvailable(packageFileName)) {
            getLogger().error("[%s] Install package=%s {storage=%s} failed due to path problem", TAG, packageFileName, destination);
        } else {

            // The archive's package name is needed to check the result afterwards; when it is
            // null, the error message uses the file path instead.
            final PackageInfo packageInfo = getAndroidPackageManager()
                    .getPackageArchiveInfo(packageFileName, PackageManager.GET_META_DATA);

            // External-storage installs are refused, and the refusal is reported to the deployment
            // server as a device error event.
            if (destination.isSdCard()) {
                sendMessageToDs(getContext()
                        .getString(R.string.str_install_error_not_supported_external, (packageInfo != null) ?
                                packageInfo.packageName : packageFileName));

                getLogger().error("[%s] Package installation on external storage is not supported", TAG);
            } else {
                synchronized (PACKAGE_CMD_SYNC_LOCK) {
                    lgMdmManager.installApplication(deviceAdmin, packageFileName);
                    getLogger().info("[%s] Installed package=%s {storage=%s}", TAG, packageFileName, destination);
                }
                // The wait happens outside the synchronized block because wait re-acquires and
                // then releases the lock itself, which lets other commands run during the pause.
                waitForPackageCmdCompletion();

                // If the archive info could not be read, the result is -1 even when the install
                // itself succeeded.
                resultCode = (packageInfo != null) && isApplicationInstalled(packageInfo.packageName) ?
                        0 :
                        -1;
            }
        }

        return resultCode;
    }

    @Override
    public int uninstallApplication(final String packageName) {

        synchronized (PACKAGE_CMD_SYNC_LOCK) {
            lgMdmManager.uninstallApplication(deviceAdmin, packageName);
            getLogger().info("[%s] Removed package=%s", TAG, packageName);
        }
        waitForPackageCmdCompletion();

        // The result is 0 whatever the MDM call did; callers get no uninstall status from this
        // method.
        return 0;
    }

    @Override
    public int updateApplication(final String unpackedPath) {

        // Only a path problem yields -1; the install result for the update is not checked.
        int resultCode = 0;

        getLogger().debug("[%s] Updating pkg=%s", TAG, unpackedPath);

        if (!isPackageFileAvailable(unpackedPath)) {
            getLogger().error("[%s] Update package=%s failed due to path problem", TAG, unpackedPath);
            resultCode = -1;
        } else {
            synchronized (PACKAGE_CMD_SYNC_LOCK) {
                lgMdmManager.installApplication(deviceAdmin, unpackedPath);
                getLogger().info("[%s] Updated package=%s", TAG, unpackedPath);
            }

            waitForPackageCmdCompletion();
        }

        return resultCode;
    }

    @Override
    public boolean isApplicationUninstallEnabled(final String packageName) {
        // Reads the device's current state list rather than the local list.
        return checkUninstallAllow(deviceAdmin, packageName);
    }

    @Override
    public boolean wipeApplicationData(final String packageName) {
        getLogger().info("[%s] Wiping application data for package=%s", TAG, packageName);
        lgMdmManager.wipeApplicationData(deviceAdmin, packageName);
        // The result is true whatever the MDM call did.
        return true;
    }

    /**
     * Returns the object stored in the list, not a copy, so the setters callers apply change the
     * list entry directly. That is why the pre-checks after each setter read back the new value.
     * The method is synchronized on this so that two callers cannot both create an entry for the
     * same package.
     */
    private synchronized LGMDMApplicationState getLGMDMApplicationStateFromPackage(final String packageName) {
        LGMDMApplicationState applicationState = findLGMDMApplicationStateFromList(packageName);
        if (applicationState == null) {
            // A new entry has all three fields at 0, which means default.
            applicationState = new LGMDMApplicationState();
            applicationState.setPackageName(packageName);
            // default state
            applicationState.setEnable(0);
            applicationState.setAllowUninstallation(0);
            applicationState.setAllowInstallation(0);

            final int oldSize = applicationStateList.size();

            synchronized (APP_STATE_LIST_SYNC_LOCK) {
                applicationStateList.add(applicationState);
            }

            // Confirms that the add actually grew the list.
            Assert.isTrue(applicationStateList.size() > oldSize, "Size validation check failed!");
            getLogger().info("[%s][getLGMDMApplicationStateFromPackage] - Added pkg {size=%s, %s} to state list",
                    TAG, applicationStateList.size(), applicationState);
        } else {
            getLogger().debug("[%s][getLGMDMApplicationStateFromPackage] - Found pkg {size=%s, %s} from state list",
                    TAG, applicationStateList.size(), applicationState);
        }
        return applicationState;
    }

    private void commitApplicationStateList(final LGMDMApplicationState applicationState) {
        // The prefix is matched case-insensitively. A matching entry is removed from the list, so
        // the change is dropped and the agent's own package is never sent to the device.
        if (applicationState.getPackageName().toLowerCase()
                .startsWith("net.quaritor.mobicontrol")) { // to prevent restricting the agent itself

            synchronized (APP_STATE_LIST_SYNC_LOCK) {
                applicationStateList.remove(applicationState);
            }

            getLogger().error("[%s][commitApplicationStateList] Ignored changing state list for the agent itself", TAG);

        } else {

            final List<LGMDMApplicationState> clonedList;

            synchronized (APP_STATE_LIST_SYNC_LOCK) {
                // The copy is taken under the list lock so that the slower MDM call and the dump
                // below run without holding it.
                clonedList = new LinkedList<>(applicationStateList);
            }

            lgMdmManager.setApplicationState(deviceAdmin, clonedList);
            getLogger().info("[%s][commitApplicationStateList] Updated application state list ..", TAG);

            printDumpAppStateList(clonedList);

            // check whether the state is updated/exist
            final LGMDMApplicationState checkAppState = findLGMDMApplicationStateFromList(applicationState.getPackageName());

            Assert.isTrue(checkAppState != null
                            && checkAppState.getEnable() == applicationState.getEnable(),
                    "Update validation failed!");
        }
    }

    private void printDumpAppStateList(final List<LGMDMApplicationState> list) {
        // Copies the list before iterating over it for the log output.
        final Collection<LGMDMApplicationState> updatedList = new ArrayList<>(list);
        final StringBuilder stringBuilder = new StringBuilder();
        for (final LGMDMApplicationState itemState : updatedList) {
            stringBuilder.append(String.format("\n\t %s", itemState));
        }
        getLogger().debug("\n[%s][printDumpAppStateList] - Current state list: %s\n", TAG, stringBuilder.toString());
    }

    @Override
    public void enableApplicationInstallation(final String packageName) {
        final LGMDMApplicationState applicationState = getLGMDMApplicationStateFromPackage(packageName);
        applicationState.setAllowInstallation(1); // enabled

        getLogger().info("[%s] Enabled application installation for pkg=%s\n" + STATE_S, TAG, packageName, applicationState);

        // The lookup returns the entry just modified, so a mismatch here means the list no longer
        // holds that object.
        Assert.isTrue(findLGMDMApplicationStateFromList(packageName).getAllowInstallation() == 1,
                STATE_CONSISTENCY_PRE_CHECK_FAILED);

        commitApplicationStateList(applicationState);
    }

    @Override
    public void disableApplicationInstallation(final String packageName) {
        final LGMDMApplicationState applicationState = getLGMDMApplicationStateFromPackage(packageName);
        applicationState.setAllowInstallation(2); // disabled

        getLogger().info("[%s] Disabled application installation for pkg=%s\n" + STATE_S, TAG, packageName, applicationState);

        Assert.isTrue(findLGMDMApplicationStateFromList(packageName).getAllowInstallation() == 2,
                STATE_CONSISTENCY_PRE_CHECK_FAILED);

        commitApplicationStateList(applicationState);
    }

    @Override
    public void enableApplicationLaunch(final String packageName) {
        final LGMDMApplicationState applicationState = getLGMDMApplicationStateFromPackage(packageName);
        applicationState.setEnable(1); // enabled

        getLogger().info("[%s] Enabled application launch for pkg=%s\n" + STATE_S, TAG, packageName, applicationState);

        Assert.isTrue(findLGMDMApplicationStateFromList(packageName).getEnable() == 1,
                STATE_CONSISTENCY_PRE_CHECK_FAILED);

        commitApplicationStateList(applicationState);
    }

    @Override
    public void disableApplicationLaunch(final String packageName) {
        final LGMDMApplicationState applicationState = getLGMDMApplicationStateFromPackage(packageName);
        applicationState.setEnable(2); // disable

        getLogger().info("[%s] Disabled application launch for pkg=%s\n" + STATE_S, TAG, packageName, applicationState);

        Assert.isTrue(findLGMDMApplicationStateFromList(packageName).getEnable() == 2,
                STATE_CONSISTENCY_PRE_CHECK_FAILED);

        commitApplicationStateList(applicationState);
    }

    @Override
    public void enableApplicationUninstallation(final String packageName) {
        final LGMDMApplicationState applicationState = getLGMDMApplicationStateFromPackage(packageName);
        applicationState.setAllowUninstallation(1); // enabled

        getLogger().info("[%s] Enabled application uninstallation for pkg=%s\n" + STATE_S, TAG, packageName, applicationState);

        Assert.isTrue(findLGMDMApplicationStateFromList(packageName).getAllowUninstallation() == 1,
                STATE_CONSISTENCY_PRE_CHECK_FAILED);

        commitApplicationStateList(applicationState);
    }

    @Override
    public void disableApplicationUninstallation(final String packageName) {
        final LGMDMApplicationState applicationState = getLGMDMApplicationStateFromPackage(packageName);
        applicationState.setAllowUninstallation(2); // disable

        getLogger().info("[%s] Disabled application uninstallation for pkg=%s\n" + STATE_S, TAG, packageName, applicationState);

        Assert.isTrue(findLGMDMApplicationStateFromList(packageName).getAllowUninstallation() == 2,
                STATE_CONSISTENCY_PRE_CHECK_FAILED);

        commitApplicationStateList(applicationState);
    }

    /**
     * Passes null when there is no local entry, so LgApplicationInfo falls back to Android's
     * enabled flag.
     */
    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
        final LGMDMApplicationState applicationState = findLGMDMApplicationStateFromList(packageInfo.packageName);
        return new LgApplicationInfo(getAndroidPackageManager(), packageInfo, isApplicationRunning(packageInfo.packageName), applicationState);
    }

    @Override
    public boolean removeManagedInfoForApplication(final String packageName) {
        // The method always returns false because this manager has no way to drop a package's
        // managed state.
        getLogger().warn("[%s][removeManagedInfoForApplication] - Not supported", TAG);
        return false;
    }

    @Override
    public boolean isApplicationEnabled(final String packageName) {
        final LGMDMApplicationState applicationState = findLGMDMApplicationStateFromList(packageName);

        // Only 2 means disabled. Packages with no local entry are answered by the base manager.
        return (applicationState != null) ?
                (applicationState.getEnable() != 2) :
                (super.isApplicationEnabled(packageName));
    }

    /**
     * The match is exact and case-sensitive and returns the first matching entry. A null or empty
     * name returns null without taking the lock.
     */
    private LGMDMApplicationState findLGMDMApplicationStateFromList(final String packageName) {

        LGMDMApplicationState retValue = null;

        if (isPackageNameValid(packageName)) {

            synchronized (APP_STATE_LIST_SYNC_LOCK) {
                for (final LGMDMApplicationState tmpApplicationState : applicationStateList) {
                    final String appPackage = tmpApplicationState.getPackageName();
                    if (appPackage != null && appPackage.equals(packageName)) {
                        retValue = tmpApplicationState;
                        break;
                    }
                }
            }
        }
        return retValue;
    }

    private static boolean isPackageNameValid(final String packageName) {
        return packageName != null && !packageName.isEmpty();
    }

    private boolean checkUninstallAllow(final ComponentName deviceAdmin, final String packageName) {
        final List<LGMDMApplicationState> applicationStates = lgMdmManager.getApplicationState(deviceAdmin);
        boolean result = true;
        // The match is case-insensitive here, unlike the local lookup.
        for (final LGMDMApplicationState applicationState : applicationStates) {
            if (applicationState.getPackageName() != null &&
                    applicationState.getPackageName().equalsIgnoreCase(packageName)) {

                // Only 1 counts as allowed, so an entry that still holds the default 0 reads as
                // not allowed. A package with no entry on the device returns true.
                result = (applicationState.getAllowUninstallation() == 1); // enable
                break;
            }
        }

        return result;

    }

    /**
     * Blocks the calling thread for up to PACKAGE_CMD_TIMEOUT unless another thread notifies the
     * lock first. An interrupt ends the wait early and is swallowed.
     */
    private static void waitForPackageCmdCompletion() {

        synchronized (PACKAGE_CMD_SYNC_LOCK) {
            try {
                PACKAGE_CMD_SYNC_LOCK.wait(PACKAGE_CMD_TIMEOUT);
            } catch (final InterruptedException ignored) {
            }
        }

    }

    /**
     * Any exception, such as the NullPointerException that new File throws for a null path, is
     * logged and treated as unavailable.
     */
    private boolean isPackageFileAvailable(final String packageFileName) {
        boolean result = false;

        try {
            final File fileConnection = new File(packageFileName);
            if (fileConnection.exists() && fileConnection.canRead()) {
                result = true;
            }
        } catch (final Exception e) {
            getLogger().error("[%s] Failed reading package file {%s} info, err=%s", TAG, packageFileName, e);
        }

        return result;
    }

    private void sendMessageToDs(final String errorMessage) {
        final Message message = DsMessages.forEventLogMessage(errorMessage, McEvent.DEVICE_ERROR);

        // Uses sendMessageSilently, so a failed send does not reach the install path.
        messageBus.sendMessageSilently(message);
    }
}
