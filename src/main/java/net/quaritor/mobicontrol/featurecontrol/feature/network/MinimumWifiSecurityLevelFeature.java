package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #MINIMUM_WIFI_SECURITY_LEVEL}: the lowest Wi-Fi security level (0 open, 1 WEP,
 * 2 WPA, 3 EAP) the device may join, kept as a number in the DeviceFeature section; wiping allows
 * open networks again (Samsung enterprise SDK).
 */
public class MinimumWifiSecurityLevelFeature implements Feature {
    public static final String MINIMUM_WIFI_SECURITY_LEVEL = "MinimumWifiSecurityLevel";
    private static final int OPEN = 0;
    private static final StorageKey KEY = StorageKey.forSectionAndKey(BooleanBaseFeature.SECTION, MINIMUM_WIFI_SECURITY_LEVEL);

    private final SettingsStorage settingsStorage;
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    @Inject
    public MinimumWifiSecurityLevelFeature(final SettingsStorage settingsStorage, final EnterpriseDeviceManager enterpriseDeviceManager,
                                           final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    public String getName() {
        return MINIMUM_WIFI_SECURITY_LEVEL;
    }

    @Override
    public void handle(final String action) throws FeatureException {
        final int level = APPLY.equals(action) ? settingsStorage.getValue(KEY).getInteger().or(OPEN) : OPEN;
        if (enterpriseDeviceManager.getWifiPolicy().getMinimumRequiredSecurity() != level) {
            logger.debug("[MinimumWifiSecurityLevelFeature][handle] %s: level %s", action, level);
            enterpriseDeviceManager.getWifiPolicy().setMinimumRequiredSecurity(level);
        }
    }
}
