/*
 * Switches launchers on and off both through the inherited ApplicationManager calls and through
 * PackageManager's enabled-state setting, and opens the home screen after launchers are
 * re-enabled. EnterpriseLockdownManager's launcher loops call the protected per-package methods,
 * so these overrides run for every stored launcher. It is a singleton holding the context and the
 * PackageManager taken from that context at construction.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

@Singleton
public class LgLockdownManager extends EnterpriseLockdownManager {
    private final Context context;
    private final PackageManager packageManager;

    @Inject
    public LgLockdownManager(
            Context context,
            ApplicationManager applicationManager,
            Logger logger,
            LockdownStorage lockdownSettings,
            MessageBus messageBus,
            PollingBlacklistManager pollingBlacklistManager,
            @Named("allowed Components") List<String> allowedSettingsComponents,
            @Named("Blocked Packages") List<String> blockedPackages,
            RecentHistoryCleaner recentHistoryCleaner, NotificationLockService notificationLockService
    ) {
        super(context, applicationManager, logger, lockdownSettings, messageBus, pollingBlacklistManager,
                allowedSettingsComponents, blockedPackages, recentHistoryCleaner, notificationLockService);

        this.context = context;
        packageManager = context.getPackageManager();
        // Checked once here because both overrides use the PackageManager without a null check.
        Assert.notNull(this.packageManager, "packageManager parameter can't be null.");

    }

    @Override
    protected void enableApplicationLaunch(String launcherPackage) {
        try {
            getApplicationManager().enableApplicationLaunch(launcherPackage);
            // Runs only if the ApplicationManager call did not throw; flags 0 leaves DONT_KILL_APP
            // unset.
            packageManager.setApplicationEnabledSetting(launcherPackage, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        } catch (IllegalArgumentException iae) {
            getLogger().debug("error enabling recovery launchers %s", launcherPackage);
        }
    }

    @Override
    protected void disableApplicationLaunch(String packageToDisable) {
        try {
            // Same order as enabling: the PackageManager state is set only after the
            // ApplicationManager call succeeds.
            getApplicationManager().disableApplicationLaunch(packageToDisable);
            packageManager.setApplicationEnabledSetting(packageToDisable, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (IllegalArgumentException iae) {
            getLogger().debug("error enabling recovery launchers %s", packageToDisable);
        }
    }

    @Override
    public void enableLaunchers() {
        super.enableLaunchers();
        // Runs after every stored launcher has been re-enabled, so the home intent has launchers
        // it can resolve to.
        startHomeActivity();
    }

    private void startHomeActivity(){
        // ACTION_MAIN with CATEGORY_HOME asks the system for the current home screen; NEW_TASK is
        // required when the context is not an Activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(startMain);
    }
 }
