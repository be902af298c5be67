package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_SCREEN_CAPTURE}: while on, screen capture is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableScreenCaptureFeature extends BooleanBaseFeature {
    public static final String DISABLE_SCREEN_CAPTURE = "DisableScreenCapture";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableScreenCaptureFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_SCREEN_CAPTURE, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isScreenCaptureEnabled(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableScreenCaptureFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setScreenCapture(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_SCREEN_CAPTURE;
    }
}
