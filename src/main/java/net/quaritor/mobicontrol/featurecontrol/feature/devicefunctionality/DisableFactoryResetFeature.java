package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_FACTORY_RESET}: while on, factory reset is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableFactoryResetFeature extends BooleanBaseFeature {
    public static final String DISABLE_FACTORY_RESET = "DisableFactoryReset";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableFactoryResetFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_FACTORY_RESET, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isFactoryResetAllowed();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableFactoryResetFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.allowFactoryReset(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_FACTORY_RESET;
    }
}
