/*
 * Lockdown manager for devices that cannot switch launchers off: both launcher methods do nothing,
 * and the constructor instead adds each launcher reported by getNonSotiLaunchers to the base
 * class's blocked packages. Entering kiosk mode starts the recent-history cleaning intent first
 * and then KioskActivity. Because KioskActivity is launched last, it sits above the cleaner.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * {@link LockdownManager} for basic non-enterprise devices.
 */
public class GenericLockdownManager extends BaseLockdownManager {

    /**
     * Used to build and start both intents.
     */
    Context context;

    @Inject
    public GenericLockdownManager(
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
        this.context = context;
        // Runs once during construction, so only launchers reported at that moment are added;
        // launchers installed later are not picked up here.
        addBlockedPackages(applicationManager.getNonSotiLaunchers());
    }

    /**
     * Do nothing - generic devices cannot disable Launchers
     */
    @Override
    public void disableLaunchers() {
        // nothing
    }

    /**
     * Do nothing - generic devices cannot enable Launchers
     */
    @Override
    public void enableLaunchers() {
        // nothing
    }

    /**
     * If KioskActivity cannot be resolved, ActivityNotFoundException reaches the caller;
     * clearHistoryAndStartKiosk turns it into a MobiControlRuntimeException.
     */
    protected void startKioskActivity() {
        final Intent intent = new Intent(context, KioskActivity.class);
        // if we use startActivity() from a service, we need to set this flag
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // allow the activity to be started in a separate task
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // no transition animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.context.startActivity(intent);
    }

    @Override
    public void clearHistoryAndStartKiosk() {
        final Intent intent = RecentHistoryCleaner.getCleaningIntent(context);
        // Both launches share one try, so a failure of either the cleaner or the kiosk activity is
        // rethrown as a MobiControlRuntimeException; if the cleaner fails, the kiosk is never
        // started.
        try {
            this.context.startActivity(intent);
            startKioskActivity(); // should sit ontop
        } catch (final ActivityNotFoundException e) {
            throw new MobiControlRuntimeException("Unable to launch KioskActivity", e);
        }
    }
}
