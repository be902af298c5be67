/*
 * Boolean feature that disables S Voice through the Samsung RestrictionPolicy. One constant serves
 * as both the settings key and the reported name. The feature state is the inverse of the
 * platform's allowed flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Feature implementation for disabling S Voice.
 */
public class DisableSVoice extends BooleanBaseFeature {
    public static final String DISABLE_S_VOICE = "DisableSVoice";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    DisableSVoice(@NotNull final SettingsStorage settingsStorage, @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settingsStorage, DISABLE_S_VOICE, logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // Read live from the policy rather than cached, so true means S Voice is currently not
        // allowed, whoever changed it.
        return !restrictionPolicy.isSVoiceAllowed();
    }

    @Override
    protected void setFeatureState(final boolean newState) throws FeatureException {
        // Inverted on write: newState true calls allowSVoice(false), and false calls
        // allowSVoice(true).
        restrictionPolicy.allowSVoice(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_S_VOICE;
    }
}
