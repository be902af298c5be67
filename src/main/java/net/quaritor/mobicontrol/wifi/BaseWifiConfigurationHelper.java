package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Lookups over the device's configured Wi-Fi networks and checks of Wi-Fi settings.
 */
public class BaseWifiConfigurationHelper {

    /**
     * The configuration whose SSID equals the given one as given (configurations keep their SSID
     * in double quotes), or null.
     */
    @Nullable
    public static WifiConfiguration findWifiConfigurationBySSID(final String ssid, @Nullable final List<WifiConfiguration> configurations) {
        if (configurations != null) {
            for (final WifiConfiguration configuration : configurations) {
                if (configuration != null && TextUtils.equals(ssid, configuration.SSID)) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * The configuration with the given network id, or null.
     */
    @Nullable
    public static WifiConfiguration findWifiConfiguration(final int networkId, @Nullable final List<WifiConfiguration> configurations) {
        if (configurations != null) {
            for (final WifiConfiguration configuration : configurations) {
                if (configuration != null && configuration.networkId == networkId) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Whether two SSIDs name the same network, quoted or not.
     */
    public static boolean compareWifiSSID(final String first, final String second) {
        return TextUtils.equals(StringUtils.removeQuotes(first), StringUtils.removeQuotes(second));
    }

    public static boolean isValidConfiguration(@Nullable final WifiConfiguration configuration) {
        return (configuration != null) && (configuration.networkId != WifiConfiguration.INVALID_NETWORK_ID);
    }

    /**
     * Settings can be applied when they name an SSID and a security.
     */
    public static boolean isValidWifiSettings(@Nullable final WifiSettings settings) {
        return (settings != null) && !TextUtils.isEmpty(settings.getSsid()) && (settings.getWifiSecurity() != null);
    }

    /**
     * Connection info that names a saved network.
     */
    public static boolean isValidWifiInfo(@Nullable final WifiInfo wifiInfo) {
        return (wifiInfo != null) && (wifiInfo.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID);
    }

    /**
     * Whether the device is connected to the network of the configuration.
     */
    public static boolean isWifiConfigConnected(@Nullable final WifiConfiguration configuration, final WifiManager wifiManager) {
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return isValidConfiguration(configuration) && isValidWifiInfo(wifiInfo) && (wifiInfo.getNetworkId() == configuration.networkId);
    }

    /**
     * Whether the configuration is still among the device's configured networks, with the same
     * network id and SSID.
     */
    public static boolean isWifiConfigurationSetupDone(@Nullable final WifiConfiguration configuration, final WifiManager wifiManager) {
        if (!isValidConfiguration(configuration)) {
            return false;
        }
        final WifiConfiguration current = findWifiConfiguration(configuration.networkId, wifiManager.getConfiguredNetworks());
        return (current != null) && compareWifiSSID(configuration.SSID, current.SSID);
    }

    /**
     * Whether two configurations describe the same network with the same security.
     */
    public boolean isWifiConfigurationEquals(final WifiConfiguration first, final WifiConfiguration second) {
        return compareWifiSSID(first.SSID, second.SSID)
                && (first.hiddenSSID == second.hiddenSSID)
                && Objects.equals(first.allowedKeyManagement, second.allowedKeyManagement)
                && Objects.equals(first.allowedProtocols, second.allowedProtocols)
                && Objects.equals(first.allowedAuthAlgorithms, second.allowedAuthAlgorithms)
                && Objects.equals(first.allowedPairwiseCiphers, second.allowedPairwiseCiphers)
                && Objects.equals(first.allowedGroupCiphers, second.allowedGroupCiphers);
    }
}
