package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_BT_OUTGOING_CALLS}: while on, outgoing calls over Bluetooth is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableBtOutgoingCallsFeature extends BooleanBaseFeature {
    public static final String DISABLE_BT_OUTGOING_CALLS = "DisableBTOutgoingCalls";

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public DisableBtOutgoingCallsFeature(final SettingsStorage settingsStorage, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_BT_OUTGOING_CALLS, logger);
        Assert.notNull(bluetoothPolicy, "bluetoothPolicy parameter can't be null.");
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !bluetoothPolicy.isOutgoingCallsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableBtOutgoingCallsFeature][setFeatureState] new state: %s", newState);
        bluetoothPolicy.allowOutgoingCalls(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_BT_OUTGOING_CALLS;
    }
}
