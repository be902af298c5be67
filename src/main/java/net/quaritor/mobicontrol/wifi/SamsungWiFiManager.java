package net.quaritor.mobicontrol.wifi;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.WifiAdminProfile;
import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Adds and updates access points through the Wi-Fi policy of Samsung's enterprise SDK, which
 * replaces a network of the same SSID.
 */
public class SamsungWiFiManager extends BaseWifiManager {
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public SamsungWiFiManager(final Context context, final EnterpriseDeviceManager enterpriseDeviceManager,
                              final EventJournal journal, final MessageBus messageBus, final Logger logger) {
        super(context, journal, messageBus, logger);
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public void addWifiAccessPoint(final WifiSettings settings) {
        applyProfile(settings, WifiConfigMode.WIFI_ADD);
    }

    @Override
    public void updateWifiAccessPoint(final WifiSettings settings, final int netId) {
        applyProfile(settings, WifiConfigMode.WIFI_UPDATE);
    }

    private void applyProfile(final WifiSettings settings, final WifiConfigMode configMode) {
        getLogger().info("[SamsungWiFiManager][applyProfile] Setting network {SSID=%s, mode=%s} ..", settings.getSsid(), configMode);
        if (enterpriseDeviceManager.getWifiPolicy().setWifiProfile(createProfile(settings))) {
            printWiFiPolicyStatusSuccess(settings.getSsid());
            reportConfigurationChanged(configMode);
        } else {
            printWiFiPolicyStatusFailed(settings.getSsid(), configMode, WifiConfiguration.INVALID_NETWORK_ID);
        }
    }

    private static WifiAdminProfile createProfile(final WifiSettings settings) {
        final WifiAdminProfile profile = new WifiAdminProfile();
        profile.ssid = settings.getSsid();
        switch (settings.getWifiSecurity()) {
            case WEP:
                profile.security = "WEP";
                profile.wepKey1 = settings.getPassword();
                break;
            case WPA:
                profile.security = "PSK";
                profile.psk = settings.getPassword();
                break;
            case EAP:
                if (settings.getEapMethod() != null) {
                    profile.security = "EAP-" + settings.getEapMethod().name();
                }
                profile.userIdentity = settings.getUser();
                profile.anonymousIdentity = settings.getAnonymousIdentity();
                profile.password = settings.getPassword();
                if (settings.getPhase2Auth() != null) {
                    profile.phase2 = settings.getPhase2Auth().name();
                }
                break;
            default:
                profile.security = "NONE";
                break;
        }
        return profile;
    }
}
