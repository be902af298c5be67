package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_MOCK_LOCATIONS}: while on, mock locations is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableMockLocationsFeature extends BooleanBaseFeature {
    public static final String DISABLE_MOCK_LOCATIONS = "DisableMockLocations";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableMockLocationsFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_MOCK_LOCATIONS, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isMockLocationEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableMockLocationsFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.allowMockLocation(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_MOCK_LOCATIONS;
    }
}
