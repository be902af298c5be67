/*
 * Adds multi-window control to the SamsungMdm3LockdownManager system UI handling: after the
 * parent's steps, disableSystemUi turns multi-window mode off and enableSystemUi turns it back on.
 * Each call catches NoSuchMethodError. On a device whose KioskMode lacks allowMultiWindowMode, the
 * missing method is logged as an error and the caller carries on. The constructor differs from its
 * parent's only in taking SamsungMdmV4DisableVoiceDialerFeature as the voice dialer feature.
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
import net.quaritor.mobicontrol.featurecontrol.feature.application.SamsungMdmV4DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class SamsungMdm4LockdownManager extends SamsungMdm3LockdownManager {

    /**
     * Separate from the parent's private field, and obtained the same way from the base class
     * context.
     */
    private final KioskMode kioskMode;

    @Inject
    public SamsungMdm4LockdownManager(final Context context,
                                      final ApplicationManager applicationManager,
                                      final Logger logger, final LockdownStorage lockdownStorage,
                                      final MessageBus messageBus,
                                      final PollingBlacklistManager pollingBlacklistManager,
                                      @Named("allowed Components") final List<String> allowedSettingsComponents,
                                      @Named("Blocked Packages") final List<String> blockedPackages,
                                      final RecentHistoryCleaner recentHistoryCleaner,
                                      final RestrictionPolicy restrictionPolicy,
                                      final SamsungMdmV4DisableVoiceDialerFeature disableVoiceDialerFeature,
                                      final ProgramControlSettings programControlSettings,
                                      final NotificationLockService notificationLockService) {
        super(context, applicationManager, logger, lockdownStorage, messageBus,
                pollingBlacklistManager, allowedSettingsComponents, blockedPackages,
                recentHistoryCleaner, restrictionPolicy, disableVoiceDialerFeature, programControlSettings, notificationLockService);

        this.kioskMode = KioskMode.getInstance(getContext());
    }

    @Override
    public void disableSystemUi() {
        // Parent restrictions run first, so a multi-window failure cannot skip the task manager,
        // system bar or settings steps.
        super.disableSystemUi();

        try {
            kioskMode.allowMultiWindowMode(false);
            getLogger().debug("[SamsungMdm4LockdownManager][disableSystemUi] multiWindowMode disabled");
        } catch (NoSuchMethodError error) {
            getLogger().error("[SamsungMdm4LockdownManager][disableSystemUi] This device does not support allowMultiWindowMode");
        }
    }

    @Override
    public void enableSystemUi() {
        // The parent restores its restrictions first; multi-window is then re-allowed with the
        // same error handling used when disabling it.
        super.enableSystemUi();

        try {
            kioskMode.allowMultiWindowMode(true);
            getLogger().debug("[SamsungMdm4LockdownManager][enableSystemUi] multiWindowMode enabled");
        } catch (NoSuchMethodError error) {
            getLogger().error("[SamsungMdm4LockdownManager][enableSystemUi] This device does not support allowMultiWindowMode");
        }
    }
}
