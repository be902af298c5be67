package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_KIES}: while on, Kies over USB is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableKiesFeature extends BooleanBaseFeature {
    public static final String DISABLE_KIES = "DisableKies";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableKiesFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_KIES, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isUsbKiesAvailable(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableKiesFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setUsbKiesAvailability(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_KIES;
    }
}
