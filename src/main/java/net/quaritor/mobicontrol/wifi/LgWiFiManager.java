package net.quaritor.mobicontrol.wifi;

import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Adds and updates access points through LG's MDM manager, on behalf of the agent's device admin.
 */
public class LgWiFiManager extends GenericWiFiManager {
    private final LGMDMManager lgMdmManager;
    private final ComponentName deviceAdmin;

    @Inject
    public LgWiFiManager(final Context context, final LGMDMManager lgMdmManager, @Admin final ComponentName deviceAdmin,
                         final EventJournal journal, final MessageBus messageBus, final Logger logger) {
        super(context, journal, messageBus, logger);
        Assert.notNull(lgMdmManager, "lgMdmManager parameter can't be null.");
        Assert.notNull(deviceAdmin, "deviceAdmin parameter can't be null.");
        this.lgMdmManager = lgMdmManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public void addWifiAccessPoint(final WifiSettings settings) {
        getLogger().info("[LgWiFiManager][addWifiAccessPoint] Adding network {SSID=%s} ..", settings.getSsid());
        final int netId = lgMdmManager.addWifiNetwork(deviceAdmin, createConfiguration(settings));
        completeConfiguration(settings.getSsid(), netId, WifiConfigMode.WIFI_ADD);
    }

    @Override
    public void updateWifiAccessPoint(final WifiSettings settings, final int netId) {
        getLogger().info("[LgWiFiManager][updateWifiAccessPoint] Updating network {SSID=%s, netId=%s} ..", settings.getSsid(), netId);
        final WifiConfiguration configuration = createConfiguration(settings);
        configuration.networkId = netId;
        completeConfiguration(settings.getSsid(), lgMdmManager.updateWifiNetwork(deviceAdmin, configuration), WifiConfigMode.WIFI_UPDATE);
    }
}
