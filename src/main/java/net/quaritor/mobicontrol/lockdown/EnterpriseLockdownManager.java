/*
 * Disables and re-enables home-screen launchers for lockdown through the ApplicationManager.
 * disableLaunchers merges the launcher list saved in LockdownStorage with the launchers reported
 * by getNonSotiLaunchers, saves the merged list back, then disables each package. enableLaunchers
 * reads that saved list to undo the work, so disableLaunchers must run first for enableLaunchers
 * to restore anything. Both loops go through the protected per-package helpers, so a subclass that
 * overrides them changes how every listed launcher is switched.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.OsVersion;

public class EnterpriseLockdownManager extends BaseLockdownManager {

    /**
     * Used to read and save the launcher list shared by both launcher methods.
     */
    private final LockdownStorage lockdownStorage;

    @Inject
    public EnterpriseLockdownManager(
            Context context,
            ApplicationManager applicationManager,
            Logger logger,
            LockdownStorage lockdownStorage,
            MessageBus messageBus,
            PollingBlacklistManager pollingBlacklistManager,
            @Named("allowed Components") List<String> allowedSettingsComponents,
            @Named("Blocked Packages") List<String> blockedPackages,
            RecentHistoryCleaner recentHistoryCleaner,
            NotificationLockService notificationLockService) {
        super(context, logger, lockdownStorage, messageBus, pollingBlacklistManager, allowedSettingsComponents, blockedPackages, recentHistoryCleaner, applicationManager, notificationLockService);
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    public void disableLaunchers() {
        ImmutableCollection<String> launchers = lockdownStorage.getLaunchers();
        ImmutableCollection<String> nonSotiLaunchers = getApplicationManager().getNonSotiLaunchers();
        // Stored launchers come first, then each reported launcher not already stored; e.g. stored
        // [A, B] and reported [B, C] give [A, B, C]. Reported entries are only checked against the
        // stored list.
        ArrayList<String> allLaunchers = new ArrayList<String>();
        for (String packageId : launchers) {
            allLaunchers.add(packageId);
        }
        for (String packageId : nonSotiLaunchers) {
            if (!launchers.contains(packageId)) {
                allLaunchers.add(packageId);
            }
        }
        // Saved before disabling so enableLaunchers can re-enable exactly these packages,
        // including ones that were only reported now.
        lockdownStorage.setLaunchers(allLaunchers);
        for (String packageName : allLaunchers) {
            disableApplicationLaunch(packageName);
        }
        // Runs after every listed launcher is disabled, and wipes data of one launcher package
        // only on the single device model it checks.
        deviceSpecificFix();
    }

    /**
     * On the Samsung SCH-I815 the data of the stock launcher is wiped
     * after the launchers have been disabled.
     */
    private void deviceSpecificFix() {
        if ("SCH-I815".equals(OsVersion.getModel())
                && "samsung".equals(OsVersion.getManufacturerName())) {
            getApplicationManager().wipeApplicationData("com.android.launcher");
        }
    }

    @Override
    public void enableLaunchers() {
        ImmutableCollection<String> launchersList = lockdownStorage.getLaunchers();
        for (String packageName : launchersList) {
            enableApplicationLaunch(packageName);
        }
        /*
        always ensure that the default launchers are
        enabled if there are no others
         */
        ImmutableCollection<String> nonSoti = getApplicationManager().getNonSotiLaunchers();
        // If no other launcher is reported, two fixed launcher packages are enabled so a home
        // screen remains; a missing package is only logged by enableApplicationLaunch.
        if (nonSoti.isEmpty()) {
            enableApplicationLaunch("com.sec.android.app.twlauncher");
            enableApplicationLaunch("com.android.launcher");
        }
    }

    protected void enableApplicationLaunch(String launcherPackage) {
        // IllegalArgumentException is logged and swallowed, so one failing package does not stop
        // the loops over the launcher list.
        try {
            getApplicationManager().enableApplicationLaunch(launcherPackage);
        } catch (IllegalArgumentException iae) {
            getLogger().debug("error enabling recovery launchers %s", launcherPackage);
        }
    }

    protected void disableApplicationLaunch(String packageToDisable) {
        try {
            getApplicationManager().disableApplicationLaunch(packageToDisable);
        } catch (IllegalArgumentException iae) {
            getLogger().debug("error enabling recovery launchers %s", packageToDisable);
        }
    }
}
