package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_MASS_STORAGE}: while on, USB mass storage is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableMassStorageFeature extends BooleanBaseFeature {
    public static final String DISABLE_MASS_STORAGE = "DisableMassStorage";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableMassStorageFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_MASS_STORAGE, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isUsbMassStorageEnabled(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableMassStorageFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setUsbMassStorage(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_MASS_STORAGE;
    }
}
