package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #REQUIRE_BT_PASSWORD}: while on, pairing a Bluetooth device needs a password
 * (Samsung enterprise SDK).
 */
public class RequireBtPasswordFeature extends BooleanBaseFeature {
    public static final String REQUIRE_BT_PASSWORD = "RequireBTPassword";

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public RequireBtPasswordFeature(final SettingsStorage settingsStorage, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settingsStorage, REQUIRE_BT_PASSWORD, logger);
        Assert.notNull(bluetoothPolicy, "bluetoothPolicy parameter can't be null.");
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return bluetoothPolicy.isPasswordRequired();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[RequireBtPasswordFeature][setFeatureState] new state: %s", newState);
        bluetoothPolicy.setPasswordRequired(newState);
    }

    @Override
    public String getName() {
        return REQUIRE_BT_PASSWORD;
    }
}
