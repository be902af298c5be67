/*
 * Applies the voice dialer feature with the "apply" command after the base class starts
 * prevention, and again after it stops lockdown. In both cases the base work finishes first. A
 * FeatureException from the feature is logged, not thrown, so lockdown start and stop still
 * complete when the feature fails.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class SamsungMdm2LockdownManager extends EnterpriseLockdownManager {
	/**
	 * SamsungMdm4LockdownManager passes a SamsungMdmV4DisableVoiceDialerFeature through to this
	 * field.
	 */
	private DisableVoiceDialerFeature disableVoiceDialerFeature;

	@Inject
	public SamsungMdm2LockdownManager(Context context, ApplicationManager applicationManager,
                                      Logger logger, LockdownStorage lockdownStorage, MessageBus messageBus,
                                      PollingBlacklistManager pollingBlacklistManager,
                                      @Named("allowed Components") List<String> allowedSettingsComponents,
                                      @Named("Blocked Packages") List<String> blockedPackages,
                                      RecentHistoryCleaner recentHistoryCleaner,
                                      DisableVoiceDialerFeature disableVoiceDialerFeature, NotificationLockService notificationLockService) {
		super(context, applicationManager, logger, lockdownStorage, messageBus,
		        pollingBlacklistManager, allowedSettingsComponents, blockedPackages, recentHistoryCleaner, notificationLockService);
		this.disableVoiceDialerFeature = disableVoiceDialerFeature;
	}

	@Override
	public void startPrevention() throws LockDownException {
		super.startPrevention();
		doApplyDisableVoiceDialer();
	}

	/**
	 * Shared by startPrevention and stopLockdown; only FeatureException is caught, so any other
	 * exception still propagates.
	 */
	private void doApplyDisableVoiceDialer() {
		try {
			disableVoiceDialerFeature.handle("apply");
		} catch (FeatureException e) {
			getLogger().error("Error applying Voice Dialer Feature", e);
		}
	}

	/**
	 * Synchronized on this manager, so the feature call is made while that lock is held.
	 */
	@Override
	public synchronized void stopLockdown() throws LockDownException {
		super.stopLockdown();
		doApplyDisableVoiceDialer();		
	}

}
