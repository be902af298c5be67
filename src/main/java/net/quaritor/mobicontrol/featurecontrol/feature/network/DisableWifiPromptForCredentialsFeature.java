package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_WIFI_PROMPT_FOR_CREDENTIALS}: while on, prompting for Wi-Fi credentials is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableWifiPromptForCredentialsFeature extends BooleanBaseFeature {
    public static final String DISABLE_WIFI_PROMPT_FOR_CREDENTIALS = "DisableWifiPromptForCredentials";

    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public DisableWifiPromptForCredentialsFeature(final SettingsStorage settingsStorage, final EnterpriseDeviceManager enterpriseDeviceManager, final Logger logger) {
        super(settingsStorage, DISABLE_WIFI_PROMPT_FOR_CREDENTIALS, logger);
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public boolean getFeatureState() {
        return !enterpriseDeviceManager.getWifiPolicy().getPromptCredentialsEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableWifiPromptForCredentialsFeature][setFeatureState] new state: %s", newState);
        enterpriseDeviceManager.getWifiPolicy().setPromptCredentialsEnabled(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_WIFI_PROMPT_FOR_CREDENTIALS;
    }
}
