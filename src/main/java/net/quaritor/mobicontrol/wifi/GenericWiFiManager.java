package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;

import com.google.inject.Inject;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Adds and updates access points through Android's own Wi-Fi manager.
 */
public class GenericWiFiManager extends BaseWifiManager {
    private static final Pattern WEP_HEX_KEY = Pattern.compile("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}");

    @Inject
    public GenericWiFiManager(final Context context, final EventJournal journal, final MessageBus messageBus, final Logger logger) {
        super(context, journal, messageBus, logger);
    }

    @Override
    public void addWifiAccessPoint(final WifiSettings settings) {
        if (isValidWifiManager()) {
            getLogger().info("[GenericWiFiManager][addWifiAccessPoint] Adding network {SSID=%s} ..", settings.getSsid());
            final int netId = getWifiManager().addNetwork(createConfiguration(settings));
            completeConfiguration(settings.getSsid(), netId, WifiConfigMode.WIFI_ADD);
        }
    }

    /**
     * Adds the network without enabling or saving it.
     *
     * @return the new network id, or -1 when the Wi-Fi manager refused it
     */
    public int createWifiAccessPoint(final WifiSettings settings) {
        if (!isValidWifiManager()) {
            return WifiConfiguration.INVALID_NETWORK_ID;
        }
        getLogger().info("[GenericWiFiManager][createWifiAccessPoint] Adding network {SSID=%s} ..", settings.getSsid());
        return getWifiManager().addNetwork(createConfiguration(settings));
    }

    @Override
    public void updateWifiAccessPoint(final WifiSettings settings, final int netId) {
        if (isValidWifiManager()) {
            getLogger().info("[GenericWiFiManager][updateWifiAccessPoint] Updating network {SSID=%s, netId=%s} ..", settings.getSsid(), netId);
            final WifiConfiguration configuration = createConfiguration(settings);
            configuration.networkId = netId;
            final int updatedNetId = getWifiManager().updateNetwork(configuration);
            completeConfiguration(settings.getSsid(), updatedNetId, WifiConfigMode.WIFI_UPDATE);
        }
    }

    protected void completeConfiguration(final String ssid, final int netId, final WifiConfigMode configMode) {
        if (netId == WifiConfiguration.INVALID_NETWORK_ID) {
            printWiFiPolicyStatusFailed(ssid, configMode, netId);
        } else {
            getWifiManager().enableNetwork(netId, false);
            getWifiManager().saveConfiguration();
            printWiFiPolicyStatusSuccess(ssid);
            reportConfigurationChanged(configMode);
        }
    }

    /**
     * The Android configuration for the settings: SSID and keys in double quotes, as the Wi-Fi
     * manager keeps them, except a WEP key given in hex.
     */
    protected WifiConfiguration createConfiguration(final WifiSettings settings) {
        final WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = StringUtils.convertToQuotedString(settings.getSsid());

        switch (settings.getWifiSecurity()) {
            case WEP:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (settings.getPassword() != null) {
                    configuration.wepKeys[0] = WEP_HEX_KEY.matcher(settings.getPassword()).matches()
                            ? settings.getPassword() : StringUtils.convertToQuotedString(settings.getPassword());
                }
                configuration.wepTxKeyIndex = 0;
                break;
            case WPA:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (settings.getPassword() != null) {
                    configuration.preSharedKey = StringUtils.convertToQuotedString(settings.getPassword());
                }
                break;
            case EAP:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                final WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                if (settings.getEapMethod() != null) {
                    enterpriseConfig.setEapMethod(settings.getEapMethod().getMode());
                }
                if (settings.getPhase2Auth() != null) {
                    enterpriseConfig.setPhase2Method(settings.getPhase2Auth().getCode());
                }
                enterpriseConfig.setIdentity(settings.getUser());
                enterpriseConfig.setAnonymousIdentity(settings.getAnonymousIdentity());
                enterpriseConfig.setPassword(settings.getPassword());
                configuration.enterpriseConfig = enterpriseConfig;
                break;
            default:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return configuration;
    }
}
