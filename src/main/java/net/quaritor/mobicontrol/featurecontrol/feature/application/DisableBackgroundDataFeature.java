package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_BACKGROUND_DATA}: while on, background data is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableBackgroundDataFeature extends BooleanBaseFeature {
    public static final String DISABLE_BACKGROUND_DATA = "DisableBackgroundData";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableBackgroundDataFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_BACKGROUND_DATA, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isBackgroundDataEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableBackgroundDataFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setBackgroundData(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_BACKGROUND_DATA;
    }
}
