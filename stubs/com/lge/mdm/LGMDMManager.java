/*
 * Stand-in for LG's MDM manager, which LG firmware provides and AOSP and Robolectric lack. It
 * reports the MDM version a test or a run sets; while none is set the device has no LG MDM. It
 * keeps the Wi-Fi networks it is given, under the ids it hands out, and the VPN profiles it is
 * given, by name.
 * keeps the package files it is asked to install, the packages it is asked to uninstall or wipe,
 * and the application state list it is given, and answers from them.
 */
package com.lge.mdm;

import android.content.ComponentName;
import android.net.wifi.WifiConfiguration;

import java.util.HashMap;
import java.util.Map;

import com.lge.mdm.config.LGMDMApplicationState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

    private final Set<String> installedPackageFiles = new LinkedHashSet<>();
    private final Set<String> uninstalledPackages = new LinkedHashSet<>();
    private final Set<String> wipedPackages = new LinkedHashSet<>();
    private List<LGMDMApplicationState> applicationStates = new ArrayList<>();

    public void installApplication(ComponentName admin, String packageFile) {
        installedPackageFiles.add(packageFile);
    }

    public void uninstallApplication(ComponentName admin, String packageName) {
        uninstalledPackages.add(packageName);
    }

    public void wipeApplicationData(ComponentName admin, String packageName) {
        wipedPackages.add(packageName);
    }

    public void setApplicationState(ComponentName admin, List<LGMDMApplicationState> states) {
        applicationStates = new ArrayList<>(states);
    }

    public List<LGMDMApplicationState> getApplicationState(ComponentName admin) {
        return new ArrayList<>(applicationStates);
    }

    /**
     * The package files installed through this manager, in order.
     */
    public Set<String> getInstalledPackageFiles() {
        return installedPackageFiles;
    }

    public Set<String> getUninstalledPackages() {
        return uninstalledPackages;
    }

    public Set<String> getWipedPackages() {
        return wipedPackages;
    }

    private boolean browserAllowed = true;

    public synchronized void setAllowBrowser(ComponentName admin, boolean allow) {
        browserAllowed = allow;
    }
}
