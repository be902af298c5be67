/*
 * Operations a WiFi policy processor needs: support and enabled checks, a network id lookup by
 * SSID, and adding, updating and deleting access points.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;

public interface WiFiManager {
  boolean isWifiSupported(Context context);

  int getConfiguredWifiNetId(String ssid);

  void updateWifiAccessPoint(WifiSettings settings, int netId);

  void addWifiAccessPoint(WifiSettings settings);

  void deleteWifiAccessPoint(String ssid);

  boolean isWifiEnabled();

  void setWifiEnabled(boolean isEnabled);
}
