package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_WIFI_TETHERING}: while on, Wi-Fi tethering is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableWifiTetheringFeature extends BooleanBaseFeature {
    public static final String DISABLE_WIFI_TETHERING = "DisableWifiTethering";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableWifiTetheringFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_WIFI_TETHERING, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isWifiTetheringEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableWifiTetheringFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setWifiTethering(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_WIFI_TETHERING;
    }
}
