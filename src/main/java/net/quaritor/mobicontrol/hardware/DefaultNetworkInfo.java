/*
 * Reports network state for the agent. ConnectivityManager and TelephonyManager network types are
 * mapped onto the CONNMGR_* codes. Local IP addresses and hardware addresses are found by walking
 * java.net.NetworkInterface. Wi-Fi SSID, BSSID, RSSI and MAC come from WifiManager. The managers
 * are fetched once in the constructor, but ConnectivityManager is fetched on each call.
 * getIpAddress, getHostName and getNetworkMacAddress all depend on getFirstActiveLocalInetAddress,
 * which filters interfaces through flattenAddresses and matchAddress. On SDK 9 and above,
 * interface liveness and MAC bytes are read by reflection. Below that, every interface counts as
 * running and no hardware address is available.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.NetworkUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultNetworkInfo implements NetworkInfo {
  private static final String EMPTY = "";
  /**
   * SDK level above which NetworkInterface.isUp and getHardwareAddress are called by reflection.
   */
  private static final int GINGERBREAD = 9;
  /**
   * Network-type codes matched in getCellularConnectionType next to the TelephonyManager
   * constants; all three map to the 3G code.
   */
  private static final int NETWORK_TYPE_LTE = 13, NETWORK_TYPE_EHRPD = 14, NETWORK_TYPE_HSPAP = 15;

  public static final int CONNMGR_TYPE_UNKNOWN = 0x0;
  public static final int CONNMGR_TYPE_WIFI = 0x20;
  public static final int CONNMGR_TYPE_CELLULAR = 0x100000;
  public static final int CONNMGR_TYPE_CELLULAR_3G = 0x1C00000;
  /**
   * Evaluates to 0x300003, since 0x300003 already contains the 0x100000 cellular bit.
   */
  public static final int CONNMGR_TYPE_CELLULAR_2G = CONNMGR_TYPE_CELLULAR | 0x300003;

  private final Context context;
  private final WifiManager wifiManager;
  private final TelephonyManager telephonyManager;
  private final Logger logger;

  @Inject
  public DefaultNetworkInfo(
      @NotNull final Context context,
      @NotNull final Logger logger) {
    this.context = context;
    this.logger = logger;
    this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // Either manager may be null when the service is missing; the Wi-Fi getters check wifiManager
    // before use.
    this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public int getCellularConnectionType() {
    // Network types not listed below, including NETWORK_TYPE_UNKNOWN, keep the plain
    // CONNMGR_TYPE_CELLULAR value.
    int network = CONNMGR_TYPE_CELLULAR;

    switch (telephonyManager.getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        network = CONNMGR_TYPE_CELLULAR_2G;
        break;

      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case NETWORK_TYPE_LTE:
      case NETWORK_TYPE_EHRPD:
      case NETWORK_TYPE_HSPAP:
        network = CONNMGR_TYPE_CELLULAR_3G;
        break;

      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      default:
        break;
    }
    return network;
  }

  @Override
  public String getNetworkOperatorName() {
    return telephonyManager == null ? EMPTY : telephonyManager.getNetworkOperatorName();
  }

  @Override
  public Map<String, Collection<String>> getAllLocalActiveIpAddresses() {
    final Map<String, Collection<String>> activeIpAddrHashMap = new HashMap<String, Collection<String>>();
    // Only running interfaces are considered, and each gets a DetailedNetworkData.
    final List<DetailedNetworkData> detailedNetworkDataList = enumNetworkInfoDetails(true);
    for (DetailedNetworkData detailedNetworkData : detailedNetworkDataList) {
      final List<String> localIPsPerInterface = getLocalIpForInterface(detailedNetworkData
          .getNetworkInterface());
      if (!localIPsPerInterface.isEmpty()) {
        activeIpAddrHashMap.put(detailedNetworkData.getNetworkInterface().getName(),
            Collections.unmodifiableList(localIPsPerInterface));
      }
    }
    return activeIpAddrHashMap;
  }

  @Override
  public DetailedNetworkData getDetailedNetworkInfo(final String ifName) {
    try {
      NetworkInterface intf = NetworkInterface.getByName(ifName);
      logger.debug("[%s][getDetailedNetworkInfo] interface=%s", getClass(), intf);
      if (intf != null) {
        // The returned record holds the interface, its hex-encoded MAC (empty below SDK 9), its
        // running flag and a snapshot of its addresses.
        return new DetailedNetworkData(intf, getHardwareAddress(intf), isInterfaceRunning(intf),
            Collections.list(intf.getInetAddresses()));
      }
    } catch (SocketException e1) {
      logger.error("[%s][getDetailedNetworkInfo] ***** Failed getting network interfaces, err=%s",
          getClass(), e1);
    }
    return null;
  }

  @Override
  public List<DetailedNetworkData> enumNetworkInfoDetails(boolean onlyActive) {
    final List<DetailedNetworkData> detailedNetworkDataList = new LinkedList<DetailedNetworkData>();
    try {
      final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

      while (interfaces != null && interfaces.hasMoreElements()) {
        final NetworkInterface intf = interfaces.nextElement();

        // With onlyActive false, every interface is included regardless of state.
        if ((onlyActive == false) || isInterfaceRunning(intf)) {
          // The interface is looked up again by name; a null result, for example if the interface
          // vanished meanwhile, is skipped.
          DetailedNetworkData detail = getDetailedNetworkInfo(intf.getName());
          if (detail != null) {
            detailedNetworkDataList.add(detail);
          }
        }
      }
    } catch (SocketException e) {
      logger.error("[%s][enumNetworkInfoDetails] Failed getting network interfaces, err=%s",
          getClass(), e);
    }
    return detailedNetworkDataList;
  }

  @NotNull
  private Optional<InetAddress> getFirstActiveLocalInetAddress(final int protocolType) {
    try {
      return Optional.fromNullable(FIterable.of(NetworkInterface.getNetworkInterfaces()).flatMap(flattenAddresses())
          .findFirst(matchAddress(protocolType), null));
    } catch (SocketException e) {
      logger
          .error(
              "[DefaultNetworkInfo][getFirstActiveLocalInetAddress] Cannot get network IP address",
              e);
    } catch (RuntimeException ex) {
      logger.error(
          "[DefaultNetworkInfo][getFirstActiveLocalInetAddress] Failure", ex);
    }
    return Optional.absent();
  }

  @NotNull
  @Override
  public String getHostName() {
    // Always resolves through the first IPv4 address, and getHostName may perform a reverse
    // lookup.
    Optional<InetAddress> inetAddress = getFirstActiveLocalInetAddress(IP_PROTOCOL_V4);
    String hostName = EMPTY;
    try {
      if (inetAddress.isPresent()) {
        hostName = inetAddress.get().getHostName();
      }
    } catch (Exception ex) {
      // lookup failure leaves the host name empty
    }
    return hostName;
  }

  @NotNull
  @Override
  public String getIpAddress(final int protocolType) {
    Optional<InetAddress> inetAddress = getFirstActiveLocalInetAddress(protocolType);
    String ipAddress = EMPTY;
    if (inetAddress.isPresent()) {
      ipAddress = inetAddress.get().getHostAddress();
      if (inetAddress.get() instanceof Inet6Address) {
        if (TextUtils.isEmpty(ipAddress)) {
          ipAddress = EMPTY;
        } else {
          // strip the IPv6 scope id suffix
          final int index = ipAddress.indexOf('%');
          // Example: "2001:db8::1%wlan0" becomes "2001:db8::1"; an address without '%' is
          // unchanged.
          if (index >= 0) {
            ipAddress = ipAddress.substring(0, index);
          }
        }
      }
    }
    return ipAddress;
  }

  @Override
  public int getIpAddressType() {
    // Always reports IPv4, whatever addresses the device holds.
    return IP_PROTOCOL_V4;
  }

  @Override
  public int getConnectionType() {
    int netType = 0;
    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    android.net.NetworkInfo info = conMgr.getActiveNetworkInfo();
    if (info != null) {
      // With no active network netType stays 0, which equals ConnectivityManager.TYPE_MOBILE, so
      // the conversion takes the cellular branch.
      netType = info.getType();
    }

    return convertToWMConnectionTypes(netType);
  }

  @Override
  public String getWiFiMacAddress() {
    String retValue;
    if (wifiManager == null) {
      retValue = EMPTY;
    } else {
      // The Wi-Fi interface name comes from the "wifi.interface" system property; if it is empty
      // or the interface cannot be read, the WifiInfo MAC is used instead.
      final String wlanIfName = SystemProperties.get("wifi.interface", "");
      if (!TextUtils.isEmpty(wlanIfName)) {
        try {
          final NetworkInterface wlanIf = NetworkInterface.getByName(wlanIfName);
          if (wlanIf != null) {
            logger.debug("[%s][getWiFiMacAddress] Reading Wi-Fi phy-address via interface ..", getClass());
            // Returns directly once the interface is found, even if getHardwareAddress yields ""
            // (below SDK 9 or on reflection failure); the WifiInfo fallback is then not tried.
            return getHardwareAddress(wlanIf).replaceAll(":", "");
          }
        } catch (Exception e) {
          logger.warn("[%s][getWiFiMacAddress] Failed reading MAC from interface, err=%s", getClass(), e);
        }
      }
      retValue = getWiFiMacAddressOldMethod();
    }
    return retValue;
  }

  @NotNull
  private String getWiFiMacAddressOldMethod() {
    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    // "" when there is no connection info or no MAC; otherwise the MAC with colons removed.
    return (wifiInfo == null) ? EMPTY :
        (wifiInfo.getMacAddress() == null) ? EMPTY :
            wifiInfo.getMacAddress().replaceAll(":", "");
  }

  @Override
  public String getWiFiSsid() {
    String ssid;
    // SSID, BSSID and RSSI each fall back to "" or 0 when WifiManager or its connection info is
    // missing.
    WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
    if (wifiInfo != null) {
      ssid = wifiInfo.getSSID();
      if (ssid == null) {
        ssid = EMPTY;
      }
    } else {
      ssid = EMPTY;
    }

    return ssid;
  }

  @Override
  public String getWiFiBssid() {
    String bssid;
    WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
    if (wifiInfo != null) {
      bssid = wifiInfo.getBSSID();
      if (bssid == null) {
        bssid = EMPTY;
      }
    } else {
      bssid = EMPTY;
    }

    return bssid;
  }

  @Override
  public int getWiFiRssi() {
    int rssi;
    WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
    if (wifiInfo != null) {
      rssi = wifiInfo.getRssi();
    } else {
      rssi = 0;
    }

    return rssi;
  }

  @Override
  public boolean isWifiEnabled() {
    // True only in WIFI_STATE_ENABLED; enabling, disabling and unknown states report false.
    return wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
  }

  @Override
  public boolean isNetworkAvailable() {
    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // Requires an active network that is also connected, not merely connecting.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  @Override
  public String getNetworkMacAddress() {
    final String ipAddress = getIpAddress(IP_PROTOCOL_V4);
    // Resolves the interface owning the first usable IPv4 address and returns its MAC without
    // colons; "" when no IPv4 address is found.
    return TextUtils.isEmpty(ipAddress) ? EMPTY : getAssociatedHardwareAddress(ipAddress).replaceAll(":", "");
  }

  public int convertToWMConnectionTypes(int type) {
    int newType;
    switch (type) {
      case ConnectivityManager.TYPE_MOBILE:
      case ConnectivityManager.TYPE_MOBILE_DUN:
      case ConnectivityManager.TYPE_MOBILE_HIPRI:
      case ConnectivityManager.TYPE_MOBILE_MMS:
      case ConnectivityManager.TYPE_MOBILE_SUPL:
        // Every mobile subtype is refined by the current telephony network type, so EDGE gives the
        // 2G code and HSPA the 3G code.
        newType = getCellularConnectionType();
        break;
      case ConnectivityManager.TYPE_WIFI:
        newType = CONNMGR_TYPE_WIFI;
        break;
      // Any other type, such as Ethernet or Bluetooth, logs a warning and reports
      // CONNMGR_TYPE_UNKNOWN.
      default:
        logger.warn("[DefaultNetworkInfo][convertToWMConnectionTypes]. Unknown connection type [%d] ", type);
        newType = CONNMGR_TYPE_UNKNOWN;
    }
    return newType;
  }

  private static Predicate<InetAddress> matchAddress(final int protocolType) {
    return new Predicate<InetAddress>() {
      @Override
      public Boolean f(final InetAddress inetAddress) {
        return !inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && isMatchingType(inetAddress, protocolType);
      }
    };
  }

  private static boolean isMatchingType(final @NotNull InetAddress inetAddress, final int protocolType) {
    // IPv4 is tested as "not Inet6Address", so any non-IPv6 InetAddress matches IPv4.
    return (
        (protocolType == IP_PROTOCOL_V6) && (inetAddress instanceof Inet6Address)
            ||
            (protocolType == IP_PROTOCOL_V4) && !(inetAddress instanceof Inet6Address)
    );
  }

  private static F<Collection<InetAddress>, NetworkInterface> flattenAddresses() {
    return new F<Collection<InetAddress>, NetworkInterface>() {
      @Override
      public Collection<InetAddress> f(final NetworkInterface networkInterface) {
        if (networkInterface == null) {
          return Collections.emptyList();
        }

        // Below SDK 9 the hardware address cannot be read, so this stays true and only the running
        // check applies.
        final boolean isPhysicalAddrAvailable = !(
            (Build.VERSION.SDK_INT >= GINGERBREAD) &&
                TextUtils.isEmpty(getHardwareAddress(networkInterface))
        );

        return (isInterfaceRunning(networkInterface) && isPhysicalAddrAvailable)
            ? Collections.list(networkInterface.getInetAddresses()) : Collections.<InetAddress>emptyList();
      }
    };
  }

  private List<String> getLocalIpForInterface(NetworkInterface intf) {
    final List<String> localIpAddresses = new LinkedList<String>();
    if (intf != null && isInterfaceRunning(intf)) {
      final List<InetAddress> addresses = FIterable.of(intf.getInetAddresses())
          .filter(new F<Boolean, InetAddress>() {
            @Override
            public Boolean f(final InetAddress address) {
              final String ipString = address.getHostAddress();
              // Keeps only site-local addresses (10/8, 172.16/12, 192.168/16 for IPv4) with a
              // non-empty textual form.
              return !TextUtils.isEmpty(ipString) && address.isSiteLocalAddress();
            }
          }).toList();
      for (InetAddress addr : addresses) {
        localIpAddresses.add(addr.getHostAddress());
      }
    }
    return localIpAddresses;
  }

  private String getAssociatedHardwareAddress(final @Nullable String hostAddress) {
    if (!TextUtils.isEmpty(hostAddress)) {
      try {
        // hostAddress is an IP literal produced by getIpAddress, so getByName parses it instead of
        // doing a DNS lookup.
        final InetAddress inetAddress = InetAddress.getByName(hostAddress);
        if (inetAddress != null) {
          NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
          if (networkInterface != null) {
            return getHardwareAddress(networkInterface);
          }
        }
      } catch (Exception e) {
        logger.warn("[%s][getAssociatedHardwareAddress] Failed {%s}, Err=%s",
            getClass(), hostAddress, e);
      }
    }
    return EMPTY;
  }

  private static boolean isInterfaceRunning(final @NotNull NetworkInterface intf) {
    boolean retVal = true;
    // Below SDK 9 every interface counts as running; from SDK 9 a reflection failure counts as not
    // running.
    if (Build.VERSION.SDK_INT >= GINGERBREAD) {
      retVal = false;
      try {
        @SuppressWarnings("JavaReflectionMemberAccess") final Method isUpMethod = intf.getClass().getDeclaredMethod("isUp");
        retVal = (Boolean) isUpMethod.invoke(intf);
      } catch (Exception e) {
        // isUp() not available; treat the interface as not running
      }
    }
    return retVal;
  }

  private static String getHardwareAddress(final @NotNull NetworkInterface intf) {
    if (Build.VERSION.SDK_INT >= GINGERBREAD) {
      try {
        @SuppressWarnings("JavaReflectionMemberAccess") final Method getHardwareAddressMethod = intf.getClass().getDeclaredMethod("getHardwareAddress");
        // Any failure, including a null byte array if hexEncode rejects it, falls through to the
        // empty result.
        return NetworkUtils.Hex.hexEncode((byte[]) getHardwareAddressMethod.invoke(intf));
      } catch (Exception e) {
        // getHardwareAddress() not available; fall back to an empty address
      }
    }
    return EMPTY;
  }
}
