package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_BT_PAIRING}: while on, Bluetooth pairing is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableBtPairingFeature extends BooleanBaseFeature {
    public static final String DISABLE_BT_PAIRING = "DisableBTPairing";

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public DisableBtPairingFeature(final SettingsStorage settingsStorage, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_BT_PAIRING, logger);
        Assert.notNull(bluetoothPolicy, "bluetoothPolicy parameter can't be null.");
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !bluetoothPolicy.isPairingEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableBtPairingFeature][setFeatureState] new state: %s", newState);
        bluetoothPolicy.setPairingState(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_BT_PAIRING;
    }
}
