package net.quaritor.mobicontrol.featurecontrol.legacy;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_MICROPHONE}: while on, the microphone is not allowed on the device (Samsung enterprise SDK).
 */
public class LegacyMicrophoneDeviceControlFeature extends BooleanBaseFeature {
    public static final String DISABLE_MICROPHONE = "DisableMicrophone";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public LegacyMicrophoneDeviceControlFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_MICROPHONE, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isMicrophoneEnabled(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[LegacyMicrophoneDeviceControlFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setMicrophoneState(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_MICROPHONE;
    }
}
