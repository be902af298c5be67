/*
 * Extends the voice dialer restriction so that S Voice is also switched. The parent first applies
 * the state through ApplicationPolicy, and then RestrictionPolicy receives the inverted flag. For
 * example, expectedState true calls allowSVoice(false).
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class SamsungMdmV4DisableVoiceDialerFeature extends DisableVoiceDialerFeature {
	/**
	 * Used only in setFeatureState to switch S Voice alongside the parent's voice dialer
	 * restriction.
	 */
	private final RestrictionPolicy restrictionPolicy;

	/**
	 * Constructor of {@link SamsungMdmV4DisableVoiceDialerFeature}.
	 *
	 * @param applicationPolicy MDM application policy.
	 * @param settingsStorage   settings storage wrapper.
	 */
	@Inject
	public SamsungMdmV4DisableVoiceDialerFeature(final ApplicationPolicy applicationPolicy, final SettingsStorage settingsStorage,
												 final RestrictionPolicy restrictionPolicy, final Logger logger, final LockdownStorage lockdownStorage) {
		super(applicationPolicy, settingsStorage, logger, lockdownStorage);
		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	protected void setFeatureState(final boolean expectedState) {
		// The parent runs first, so the voice dialer setting is applied before S Voice is changed.
		super.setFeatureState(expectedState);
		// Also toggle S Voice through the restriction policy
		restrictionPolicy.allowSVoice(!expectedState);
	}
}
