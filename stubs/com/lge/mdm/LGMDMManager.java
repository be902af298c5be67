/*
 * Stand-in for LG's MDM manager, which LG firmware provides and AOSP and Robolectric lack. It
 * reports the MDM version a test or a run sets; while none is set the device has no LG MDM. It
 * keeps the Wi-Fi networks it is given, under the ids it hands out, and the VPN profiles it is
 * given, by name.
 */
package com.lge.mdm;

import android.content.ComponentName;
import android.net.wifi.WifiConfiguration;

import java.util.HashMap;
import java.util.Map;

public class LGMDMManager {
    private static final LGMDMManager INSTANCE = new LGMDMManager();
    private static String mdmVersion;
    private final Map<Integer, WifiConfiguration> wifiNetworks = new HashMap<>();
    private int nextWifiNetworkId;
    private final Map<String, String[]> vpnProfiles = new HashMap<>();

    private LGMDMManager() {
    }

    public static LGMDMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the version the device reports, such as "2.0", or null for a device without LG MDM.
     */
    public static void setMDMVersion(String version) {
        mdmVersion = version;
    }

    public String getMDMVersion() {
        return mdmVersion;
    }

    public synchronized int addWifiNetwork(ComponentName admin, WifiConfiguration config) {
        config.networkId = nextWifiNetworkId++;
        wifiNetworks.put(config.networkId, config);
        return config.networkId;
    }

    public synchronized int updateWifiNetwork(ComponentName admin, WifiConfiguration config) {
        if (!wifiNetworks.containsKey(config.networkId)) {
            return -1;
        }
        wifiNetworks.put(config.networkId, config);
        return config.networkId;
    }

    public synchronized boolean setVpnProfile(ComponentName admin, String profileName, String type, String serverName,
                                              String userName, String password, String preSharedKey) {
        if (profileName == null) {
            return false;
        }
        vpnProfiles.put(profileName, new String[]{type, serverName, userName, password, preSharedKey});
        return true;
    }

    public synchronized boolean removeVpnProfile(ComponentName admin, String profileName) {
        return vpnProfiles.remove(profileName) != null;
    }
}
