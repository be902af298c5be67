package net.quaritor.mobicontrol.hardware;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Gives some additional information about network.
 * </p>
 */
public interface NetworkInfo {
    /**
     * Protocol selectors for getIpAddress, also returned by getIpAddressType. Callers should pass
     * only these two values.
     */
    public static final int IP_PROTOCOL_V4 = 0;
    public static final int IP_PROTOCOL_V6 = 1;

    /**
     * Implementations report whether any network connection is currently usable.
     */
    boolean isNetworkAvailable();

    /**
     * @return String with WiFi Network SSID
     */
    String getWiFiSsid();

    /**
     * @return Wi-Fi network BSSID
     */
    String getWiFiBssid();

    /**
     * @return MAC address of Wi-Fi transmitter
     */
    String getWiFiMacAddress();

    /**
     * @return The MAC Address of the network adapter
     */
    String getNetworkMacAddress();

    /**
     * @return true if WiFi is on
     */
    boolean isWifiEnabled();

    /**
     * @return connection type
     */
    int getConnectionType();

    /**
     * Get the current operator name.
     *
     * @return NetworkOperatorName
     */
    String getNetworkOperatorName();

    int getWiFiRssi();

    /**
     * Get the IP Address for current connection.
     *
     * @param ipProtocol {@value #IP_PROTOCOL_V4} or {@value #IP_PROTOCOL_V6}
     * @return IP Address (string representation)
     */
    String getIpAddress(int ipProtocol);

    /**
     * Get the IP Address Type (V4 or V6) for current connection.
     *
     * @return protocol constant
     */
    int getIpAddressType();

    String getHostName();

    /**
     * Returns all active IP Addresses grouped in a Map where the key is the network interface name and the value is a collection
     * of IP Addresses on that interface.
     */
    Map<String, Collection<String>> getAllLocalActiveIpAddresses();

    /**
     * Returns detailed information about each network interface found on device
     * @param isActive filter on the interface active state
     * @return detailed information about each network interface detected
     */
    List<DetailedNetworkData> enumNetworkInfoDetails(boolean isActive);

    /**
     * Returns detailed information about the network interface with the given interface name.
     * @param interfaceName name of the interface
     * @return detailed information about a network interface
     */
    DetailedNetworkData getDetailedNetworkInfo(String interfaceName);
}
