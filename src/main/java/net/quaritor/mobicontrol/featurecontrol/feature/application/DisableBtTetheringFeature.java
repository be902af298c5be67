package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_BT_TETHERING}: while on, Bluetooth tethering is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableBtTetheringFeature extends BooleanBaseFeature {
    public static final String DISABLE_BT_TETHERING = "DisableBTTethering";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableBtTetheringFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_BT_TETHERING, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isBluetoothTetheringEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableBtTetheringFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setBluetoothTethering(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_BT_TETHERING;
    }
}
