package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_CELLULAR_DATA}: while on, cellular data is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableCellularDataFeature extends BooleanBaseFeature {
    public static final String DISABLE_CELLULAR_DATA = "DisableCellularData";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableCellularDataFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_CELLULAR_DATA, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isCellularDataAllowed();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableCellularDataFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setCellularData(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_CELLULAR_DATA;
    }
}
