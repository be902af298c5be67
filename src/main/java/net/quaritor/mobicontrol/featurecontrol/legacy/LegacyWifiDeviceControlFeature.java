package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmWiFiPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_WIFI}: while on, Wi-Fi is disabled and kept disabled by its device policy.
 */
public class LegacyWifiDeviceControlFeature extends BaseLegacyDeviceControlFeature {
    public static final String DISABLE_WIFI = "DisableWifi";

    @Inject
    public LegacyWifiDeviceControlFeature(final SettingsStorage settingsStorage, final EnterpriseMdmWiFiPolicy enterpriseMdmWiFiPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_WIFI, enterpriseMdmWiFiPolicy, logger);
    }

    @Override
    public String getName() {
        return DISABLE_WIFI;
    }
}
