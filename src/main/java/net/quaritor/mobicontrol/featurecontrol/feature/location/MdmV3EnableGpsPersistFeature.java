package net.quaritor.mobicontrol.featurecontrol.feature.location;

import android.app.enterprise.LocationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #ENABLE_GPS_PERSIST}: while on, GPS is switched on and the user cannot switch it
 * off (Samsung enterprise SDK, MDM 3); off gives the user the GPS switch back.
 */
public class MdmV3EnableGpsPersistFeature extends BooleanBaseFeature {
    public static final String ENABLE_GPS_PERSIST = "EnableGpsPersist";

    private final LocationPolicy locationPolicy;

    @Inject
    public MdmV3EnableGpsPersistFeature(final SettingsStorage settingsStorage, final LocationPolicy locationPolicy, final Logger logger) {
        super(settingsStorage, ENABLE_GPS_PERSIST, logger);
        Assert.notNull(locationPolicy, "locationPolicy parameter can't be null.");
        this.locationPolicy = locationPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return locationPolicy.isGPSOn() && !locationPolicy.isGPSStateChangeAllowed();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[MdmV3EnableGpsPersistFeature][setFeatureState] new state: %s", newState);
        if (newState) {
            locationPolicy.startGPS(true);
        }
        locationPolicy.setGPSStateChangeAllowed(!newState);
    }

    @Override
    public String getName() {
        return ENABLE_GPS_PERSIST;
    }
}
