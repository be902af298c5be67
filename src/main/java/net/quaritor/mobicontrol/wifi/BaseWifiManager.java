/*
 * Shared base for WiFiManager implementations, built on the platform WifiManager that is fetched
 * from the context at construction. A lookup by SSID converts the SSID with
 * StringUtils.convertToQuotedString and searches the configured networks through
 * BaseWifiConfigurationHelper. A missing or invalid match gives -1 from the lookup and no action
 * from delete. Deletion removes the network, saves the configuration and posts a settings-changed
 * message. Subclasses supply add and update, and they use the protected helpers to record success
 * or failure in the logger and the event journal.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public abstract class BaseWifiManager implements WiFiManager {
  /**
   * The constant's name() becomes the action of the settings-changed message, for example
   * "WIFI_DELETE".
   */
  protected enum WifiConfigMode {
    WIFI_UNKNOWN,
    WIFI_ADD,
    WIFI_UPDATE,
    WIFI_DELETE
  }

  private final Context context;
  private final EventJournal journal;
  private final MessageBus messageBus;
  private final Logger logger;

  private final WifiManager wifiManager;

  public BaseWifiManager(@NotNull final Context context,
                         @NotNull final EventJournal journal,
                         @NotNull final MessageBus messageBus,
                         @NotNull final Logger logger) {
    this.context = context;
    this.journal = journal;
    this.messageBus = messageBus;
    this.logger = logger;

    // getConfiguredWifiNetId and deleteWifiAccessPoint check this reference through
    // isValidWifiManager before using it.
    this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
  }

  @Override
  public boolean isWifiSupported(final Context context) {
    // This checks the context passed in, not the one stored at construction.
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
  }

  @Override
  public int getConfiguredWifiNetId(final String ssid) {
    if (isValidWifiManager()) {
      final WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(
          StringUtils.convertToQuotedString(ssid), getWifiManager().getConfiguredNetworks());

      if (BaseWifiConfigurationHelper.isValidConfiguration(configuration)) {
        return configuration.networkId;
      }
    }

    // -1 covers both "no such network" and "no WifiManager"; callers treat any netId >= 0 as an
    // existing network.
    return -1;
  }

  @Override
  public void deleteWifiAccessPoint(final String ssid) {
    if (isValidWifiManager()) {
      final WifiConfiguration config = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(StringUtils.convertToQuotedString(ssid),
          getWifiManager().getConfiguredNetworks());

      if (BaseWifiConfigurationHelper.isValidConfiguration(config)) {
        getLogger().info("[GenericWiFiManager][deleteWifiAccessPoint] Removing network {SSID=%s, netId=%s} ..", config.SSID, config.networkId);

        // Remove the existing configuration
        getWifiManager().removeNetwork(config.networkId);
        // saveConfiguration persists the removal made by removeNetwork.
        getWifiManager().saveConfiguration();

        // The change is reported only when a valid match was found; the result of removeNetwork is
        // not checked first.
        reportConfigurationChanged(WifiConfigMode.WIFI_DELETE);
      }
    }
  }

  protected Logger getLogger() {
    return logger;
  }

  protected MessageBus getMessageBus() {
    return messageBus;
  }

  protected WifiManager getWifiManager() {
    return wifiManager;
  }

  protected boolean isValidWifiManager() {
    return getWifiManager() != null;
  }

  protected void reportConfigurationChanged(final WifiConfigMode configMode) {
    // The message is built from a fixed destination string and the mode name.
    messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.wifi.settings_changed", configMode.name()));
  }

  protected void printWiFiPolicyStatusFailed(final String ssid, final WifiConfigMode configMode, final int netId) {
    final String message = context.getString(R.string.str_eventlog_action_wifi_fail, ssid);
    logger.info(message);
    journal.errorEvent(message);

    // INVALID_NETWORK_ID is -1 on Android, so this branch runs only for netId == -1. Any other
    // negative id gets the journal entry alone.
    if ((netId < 0) && (netId == WifiConfiguration.INVALID_NETWORK_ID)) {
      // WIFI_DELETE and WIFI_UNKNOWN failures are recorded in the log and the journal only, with
      // no deployment-server message.
      final boolean isAdd = (configMode == WifiConfigMode.WIFI_ADD) || (configMode == WifiConfigMode.WIFI_UPDATE);
      if (isAdd) {
        // For example, WIFI_UPDATE with SSID "Office" gives "General failure while updating WiFi
        // config {SSID=Office}", which is sent as a DEVICE_ERROR event-log message.
        final String errorMsg = String.format("General failure while %s WiFi config {SSID=%s}",
            (configMode == WifiConfigMode.WIFI_ADD) ? "adding" : "updating", ssid);

        messageBus.sendMessageSilently(DsMessages.forEventLogMessage(errorMsg, McEvent.DEVICE_ERROR));
      }
    }
  }

  protected void printWiFiPolicyStatusSuccess(final String ssid) {
    final String message = context.getString(R.string.str_eventlog_action_wifi, ssid);
    logger.info(message);
    journal.infoEvent(message);
  }

  @Override
  public boolean isWifiEnabled() {
    return getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED;
  }

  @Override
  public void setWifiEnabled(boolean isEnabled) {
    getWifiManager().setWifiEnabled(isEnabled);
  }
}
