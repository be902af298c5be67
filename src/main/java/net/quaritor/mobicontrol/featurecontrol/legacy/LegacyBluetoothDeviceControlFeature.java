package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmBluetoothPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_BLUETOOTH}: while on, Bluetooth is disabled and kept disabled by its device policy.
 */
public class LegacyBluetoothDeviceControlFeature extends BaseLegacyDeviceControlFeature {
    public static final String DISABLE_BLUETOOTH = "DisableBluetooth";

    @Inject
    public LegacyBluetoothDeviceControlFeature(final SettingsStorage settingsStorage, final EnterpriseMdmBluetoothPolicy enterpriseMdmBluetoothPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_BLUETOOTH, enterpriseMdmBluetoothPolicy, logger);
    }

    @Override
    public String getName() {
        return DISABLE_BLUETOOTH;
    }
}
