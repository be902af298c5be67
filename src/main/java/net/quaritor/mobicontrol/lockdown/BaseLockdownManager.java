/*
 * Drives a lockdown (kiosk) mode. Starting it blocks configured packages through
 * PollingBlacklistManager, allows the launch apps of the current profile's menu items, disables
 * launchers and the status bar, and opens the kiosk activity; rollback undoes these steps and
 * brings up the agent's main screen. startLockdown does the work on a KioskStarterThread that
 * holds the manager's monitor, the same monitor switchProfile, stopLockdown and
 * rollbackLockdownPolicy take, so these do not interleave. inLockdownMode marks a completed start,
 * and allowedMenuItems records which menu-item activities were allowed so they can be withdrawn.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseLockdownManager implements LockdownManager {
    private final Logger logger;
    private final Context context;
    protected final ApplicationManager applicationManager;
    private final LockdownStorage lockdownStorage;
    private final PollingBlacklistManager pollingBlacklistManager;
    private final RecentHistoryCleaner recentHistoryCleaner;

    private final MessageBus messageBus;
    /**
     * Settings activities kept reachable during lockdown; startPrevention adds them and
     * stopPrevention removes them.
     */
    private final List<String> allowedSettingsComponents;
    /**
     * Packages blocked during lockdown. addBlockedPackages appends to this injected list, so it
     * must be mutable, and the additions apply from the next startPrevention.
     */
    protected final List<String> blockedPackages;
    /**
     * Set true only after a kiosk start completes, and set false only by rollbackLockdownPolicy;
     * switchProfile and rollback read it.
     */
    private boolean inLockdownMode;
    // The menu items whose launch apps were last allowed, so that those are the ones removed again.
    private Iterable<LockdownMenuItem> allowedMenuItems = Collections.emptyList();
    private NotificationLockService notificationLockService;

    @Inject
    public BaseLockdownManager(
            Context context,
            Logger logger,
            LockdownStorage lockdownStorage,
            MessageBus messageBus,
            PollingBlacklistManager pollingBlacklistManager,
            @Named("allowed Components") List<String> allowedSettingsComponents,
            @Named("Blocked Packages") List<String> blockedPackages,
            RecentHistoryCleaner recentHistoryCleaner,
            ApplicationManager applicationManager,
            NotificationLockService notificationLockService) {
        // lockdownStorage, applicationManager and notificationLockService are not checked here.
        Assert.notNull(context, "Passed context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        Assert.notNull(pollingBlacklistManager, "pollingBlacklistManager parameter can't be null.");
        Assert.notNull(recentHistoryCleaner, "recentHistoryCleaner parameter can't be null.");
        Assert.notNull(allowedSettingsComponents, "allowedSettingsComponents parameter can't be null.");
        Assert.notNull(blockedPackages, "allowedSettingsComponents parameter can't be null.");

        this.recentHistoryCleaner = recentHistoryCleaner;
        this.allowedSettingsComponents = allowedSettingsComponents;
        this.blockedPackages = blockedPackages;
        this.pollingBlacklistManager = pollingBlacklistManager;
        this.context = context;
        this.logger = logger;
        this.lockdownStorage = lockdownStorage;
        this.messageBus = messageBus;

        // Called once at construction, before any later call enables or disables the lockdown
        // activities.
        recentHistoryCleaner.generateLockdownActivitiesList();
        this.applicationManager = applicationManager;

        this.notificationLockService = notificationLockService;
    }

    @Override
    public synchronized void switchProfile(LockdownProfile profile) throws LockDownException {
        // The old profile's allowances are withdrawn before the new profile id is stored, because
        // allowActivitiesForMenuItems reads the profile from storage.
        if (inLockdownMode) {
            removeAllowedActivitiesAddedByLockdownMenuItem();
        }
        lockdownStorage.setCurrentProfileId(profile);

        // When lockdown is already active, the new profile's launch apps are allowed, the home
        // screen is brought up and autolaunch is re-activated. Launcher state is left as it is.
        if (inLockdownMode) {
            allowActivitiesForMenuItems();
            startDefaultHomeActivity();
            messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.autolaunch", "activate"));
        } else {
            // When lockdown is not active, this starts it only if the stored kiosk section exists
            // and lockdown is enabled.
            applyLockdown();
        }

    }

    public void applyLockdown() throws LockDownException {
        try {
            // A NumberFormatException forces a rollback, then clears the enabled flag. Rollback
            // must come first, because a forced rollback only acts while isLockdownEnabled is
            // still true.
            if (lockdownStorage.isKioskSectionExists() && isLockdownEnabled()) {
                startLockdown();
            }
        } catch (NumberFormatException e) {
            logger.error(String.format("[%s][applyLockdown] - Error applying lockdown, err=%s", getClass(), e));
            rollbackLockdownPolicy(true);
            lockdownStorage.setLockdownEnabled(false);
        }
    }

    @Override
    public boolean isLockdownEnabled() {
        return lockdownStorage.isLockdownEnabled();
    }

    @Override
    public void startLockdown() throws LockDownException {
        logger.debug("[BaseLockdownManager][startLockdown]Started");

        try {
            messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown", "start"));
        } catch (MessageBusException e) {
            logger.debug("Cannot send message bus on lockdown start", e);
        }
 
        new KioskStarterThread("Lockdown-start").start();
        logger.debug("[BaseLockdownManager][startLockdown]'KioskStarterThread' was started");
    }

    @Override
    public synchronized void stopLockdown() throws LockDownException {
        // Forced, so the policy is undone even if the start thread never finished, as long as the
        // enabled flag is set. The flag is then cleared only if the kiosk section exists.
        rollbackLockdownPolicy(true);
        if (lockdownStorage.isKioskSectionExists()) {
            lockdownStorage.setLockdownEnabled(false);
        }

        try {
            messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown", "finish"));
        } catch (MessageBusException e) {
            logger.debug("Cannot send message bus on lockdown stop", e);
        }
    }

    @Override
    public void rollbackLockdownPolicy(boolean force) {
        synchronized (this) {
            // Reads as inLockdownMode || (force && isLockdownEnabled()). For example, with
            // inLockdownMode false, force true and lockdown enabled, the rollback runs; with force
            // false and inLockdownMode false, nothing happens.
            if (inLockdownMode || force && isLockdownEnabled()) {
                stopPrevention();
                enableLaunchers();
                enableSystemUi();
                recentHistoryCleaner.disableLockdownActivities();

                // The agent's main activity comes up after the kiosk state is undone; NEW_TASK
                // lets it start from a context that is not an activity.
                startAgentActivity();
                inLockdownMode = false;
            }
        }
    }

    private void startAgentActivity() {
        Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void startLockdownNotificationService() {
        // The status bar is collapsed only when storage asks to disable its expansion; otherwise
        // it is explicitly uncollapsed.
        if (getLockdownStorage().shouldDisableStatusBarExpansion()) {
            notificationLockService.collapseNotificationBar();
        } else {
            notificationLockService.uncollapseNotificationBar();
        }
    }

    private void stopLockdowNotificationService() {
        notificationLockService.uncollapseNotificationBar();
    }

    protected void startDefaultHomeActivity() {
        // Opens whatever home activity the system resolves, in a new task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }
    @Override
    public void clearHistoryAndStartKiosk() {
        // A missing kiosk activity becomes a MobiControlRuntimeException, which KioskStarterThread
        // catches to undo a partial start.
        Intent intent = RecentHistoryCleaner.getCleaningIntent(context);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new MobiControlRuntimeException("Unable to launch KioskActivity", e);
        }

    }

    @Override
    public void startPrevention() throws LockDownException {
        // Entries are added before the blacklist is enabled and applied, so the first applied
        // state already contains them.
        for (String blockedPackage : blockedPackages) {
            pollingBlacklistManager.addBlockedPackage(blockedPackage);
        }

        for (String allowedSettingComponent : allowedSettingsComponents) {
            pollingBlacklistManager.addAllowedActivity(allowedSettingComponent);
        }

        pollingBlacklistManager.setEnabled(true);
        pollingBlacklistManager.applyBlacklistSettings();
    }

    @Override
    public void stopPrevention() {
        // Reverses what startPrevention added, plus the menu-item allowances, then applies the
        // blacklist again.
        for (String blockedPackage : blockedPackages) {
            pollingBlacklistManager.removeBlockedApplication(blockedPackage);
        }

        for (String allowedSettingComponent : allowedSettingsComponents) {
            pollingBlacklistManager.removeAllowedActivity(allowedSettingComponent);
        }

        removeAllowedActivitiesAddedByLockdownMenuItem();
        pollingBlacklistManager.applyBlacklistSettings();
    }

    private void removeAllowedActivitiesAddedByLockdownMenuItem() {
        for (LockdownMenuItem menuItem : allowedMenuItems) {
            // Only items with the "launch" scheme whose package is enabled at this moment are
            // withdrawn.
            if ("launch".equalsIgnoreCase(menuItem.getUriScheme()) && applicationManager.isApplicationEnabled(menuItem.getPackageName())) {
                pollingBlacklistManager.removeAllowedActivity(menuItem.getSchemeSpecificPart());
            }
        }
    }

    private void allowActivitiesForMenuItems() {
        // Replaces the recorded items with the current profile's, so the next removal targets
        // exactly these. Launch packages that are disabled get enabled first, then each item's
        // scheme-specific part is allowed in the blacklist.
        allowedMenuItems = lockdownStorage.getCurrentProfile().getMenuItemsList();
        for (LockdownMenuItem menuItem : allowedMenuItems) {
            if ("launch".equalsIgnoreCase(menuItem.getUriScheme())) {
                if (!applicationManager.isApplicationEnabled(menuItem.getPackageName())) {
                    applicationManager.enableApplicationLaunch(menuItem.getPackageName());
                }
                pollingBlacklistManager.addAllowedActivity(menuItem.getSchemeSpecificPart());
            }
        }
    }

    public abstract void enableLaunchers();

    public abstract void disableLaunchers();

    public Logger getLogger() {
        return logger;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void enableSystemUi() {
        stopLockdowNotificationService();
    }

    @Override
    public void disableSystemUi() {
        startLockdownNotificationService();
    }

	/**
	 * Mutates the injected list; the additions take effect on the next startPrevention and are
	 * removed again by stopPrevention.
	 */
	protected void addBlockedPackages(ImmutableCollection<String> newBlockedPackages) {
        blockedPackages.addAll(newBlockedPackages);
    }
    
    public ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    protected LockdownStorage getLockdownStorage() {
        return lockdownStorage;
    }

    /**
     * Holds the manager's monitor for the whole start, so its steps run as one unit with respect
     * to switchProfile, stopLockdown and rollback.
     */
    private class KioskStarterThread extends Thread {
        private KioskStarterThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            synchronized (BaseLockdownManager.this) {
                try {
                    logger.debug("[BaseLockdownManager][run]Started");

                    // Menu-item activities are allowed before prevention is applied, so the
                    // profile's apps are already allowed when the blacklist takes effect.
                    allowActivitiesForMenuItems();

                    recentHistoryCleaner.enableLockdownActivities();
                    disableLaunchers();
                    logger.debug("[BaseLockdownManager][run]Start 'disableSystemUi'");
                    disableSystemUi();
                    startPrevention();

                    startLockdownActivity();
                    // Reached only if every step above succeeded.
                    inLockdownMode = true;
                } catch (LockDownException e) {
                    logger.error("Cannot start lockdown", e);
                } catch (MobiControlRuntimeException e) {
                    logger.error("Cannot start lockdown", e);
                    stopPrevention();
                    enableLaunchers();
                    enableSystemUi();
                    recentHistoryCleaner.disableLockdownActivities();
                }
            }
        }

        private void startLockdownActivity() {
            clearHistoryAndStartKiosk();
            // The enabled flag is stored only after the kiosk activity was launched.
            lockdownStorage.setLockdownEnabled(true);
            enableAutoLaunchFlag();
        }

        private void enableAutoLaunchFlag() {
            // The same autolaunch message that switchProfile sends for an already active lockdown.
            messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.autolaunch", "activate"));
        }
    }
}
