package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_BT_DESKTOP_CONNECTIVITY}: while on, Bluetooth desktop connectivity is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableBtDesktopConnectivityFeature extends BooleanBaseFeature {
    public static final String DISABLE_BT_DESKTOP_CONNECTIVITY = "DisableBTDesktopConnectivity";

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public DisableBtDesktopConnectivityFeature(final SettingsStorage settingsStorage, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_BT_DESKTOP_CONNECTIVITY, logger);
        Assert.notNull(bluetoothPolicy, "bluetoothPolicy parameter can't be null.");
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !bluetoothPolicy.isDesktopConnectivityEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableBtDesktopConnectivityFeature][setFeatureState] new state: %s", newState);
        bluetoothPolicy.setDesktopConnectivityState(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_BT_DESKTOP_CONNECTIVITY;
    }
}
