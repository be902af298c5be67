/*
 * Uses the KioskMode and RestrictionPolicy enterprise APIs to hide system UI during lockdown and
 * restore it afterwards. disableSystemUi always turns the task manager off, then applies three
 * options read from LockdownStorage. enableSystemUi undoes each restriction by checking the
 * device's current state instead of those options. Entering kiosk mode wipes recent tasks through
 * KioskMode and starts the default home activity, in place of the history-cleaning intent.
 * Settings changes are re-allowed only when program control does not list the settings macro.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;

import com.google.inject.name.Named;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ProgramControlSettings;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class SamsungMdm3LockdownManager extends SamsungMdm2LockdownManager {

    /**
     * Entry among ProgramControlSettings package names that keeps settings changes blocked when
     * system UI is re-enabled.
     */
    private static final String SETTINGS_MACRO = "%settings%";

    private final RestrictionPolicy restrictionPolicy;
    private final ProgramControlSettings programControlSettings;
    /**
     * Obtained once in the constructor from the base class context; all three overridden methods
     * use it.
     */
    private final KioskMode kioskMode;

    @Inject
    public SamsungMdm3LockdownManager(final Context context,
                                      final ApplicationManager applicationManager,
                                      final Logger logger, final LockdownStorage lockdownStorage,
                                      final MessageBus messageBus,
                                      final PollingBlacklistManager pollingBlacklistManager,
                                      @Named("allowed Components") final List<String> allowedSettingsComponents,
                                      @Named("Blocked Packages") final List<String> blockedPackages,
                                      final RecentHistoryCleaner recentHistoryCleaner,
                                      final RestrictionPolicy restrictionPolicy,
                                      final DisableVoiceDialerFeature disableVoiceDialerFeature,
                                      final ProgramControlSettings programControlSettings,
                                      final NotificationLockService notificationLockService) {
        super(context, applicationManager, logger, lockdownStorage, messageBus,
                pollingBlacklistManager, allowedSettingsComponents, blockedPackages,
                recentHistoryCleaner, disableVoiceDialerFeature, notificationLockService);

        this.restrictionPolicy = restrictionPolicy;
        this.programControlSettings = programControlSettings;
        this.kioskMode = KioskMode.getInstance(getContext());
    }

    @Override
    public void clearHistoryAndStartKiosk() {
        // Recent tasks are wiped through KioskMode rather than the RecentHistoryCleaner intent;
        // startDefaultHomeActivity comes from the base class.
        kioskMode.wipeRecentTasks();
        startDefaultHomeActivity();
    }

    @Override
    public void disableSystemUi() {
        // Set unconditionally; the storage options below control only the system bar, status bar
        // expansion and settings changes.
        kioskMode.allowTaskManager(false);

        if (getLockdownStorage().shouldHideSystemBar()) {
            // Each call's boolean result is only logged, so a refused restriction does not stop
            // the others from being tried.
            boolean hidingSystemBarEnabled = kioskMode.hideSystemBar(true);
            getLogger().debug("[SamsungMdm3LockdownManager][disableSystemUi] hiding system bar success?: " + hidingSystemBarEnabled);
        } else {
            getLogger().debug("[SamsungMdm3LockdownManager][disableSystemUi] system bar allowed");
        }

        if (getLockdownStorage().shouldDisableStatusBarExpansion()) {
            boolean disabledStatusBarExpansion = restrictionPolicy.allowStatusBarExpansion(false);
            getLogger().debug("[SamsungMdm3LockdownManager][disableSystemUi] disallowing status bar expansion success?: " + disabledStatusBarExpansion);
        } else {
            getLogger().debug("[SamsungMdm3LockdownManager][disableSystemUi] status bar expansion allowed");
        }

        if (getLockdownStorage().shouldDisableSettingsChanges()) {
            boolean disabledSettingsChange = restrictionPolicy.allowSettingsChanges(false);
            getLogger().debug("[SamsungMdm3LockdownManager][disableSystemUi] disallowing settings changes success?: " + disabledSettingsChange);
        } else {
            getLogger().debug("[SamsungMdm3LockdownManager][disableSystemUi] settings changes allowed");
        }
    }

    @Override
    public void enableSystemUi() {
        kioskMode.allowTaskManager(true);

        // Checks live device state rather than the storage options, so a restriction is lifted
        // whenever it is currently active.
        if (kioskMode.isSystemBarHidden()) {
            kioskMode.hideSystemBar(false);
        }

        if (!restrictionPolicy.isStatusBarExpansionAllowed()) {
            restrictionPolicy.allowStatusBarExpansion(true);
        }

        // E.g. when the package names contain "%settings%", settings changes stay blocked after
        // lockdown ends; otherwise they are re-allowed if currently disallowed.
        if (!programControlSettings.getPackageNames().contains(SETTINGS_MACRO) && !restrictionPolicy.isSettingsChangesAllowed(false)) {
            restrictionPolicy.allowSettingsChanges(true);
        }
    }
}
