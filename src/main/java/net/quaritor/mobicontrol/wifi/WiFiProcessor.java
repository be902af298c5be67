/*
 * Applies the stored WiFi policy to the device through a WiFiManager, or wipes it. apply wipes
 * when storage asks for everything to be removed. Otherwise it requires WiFi support (throwing if
 * WiFi is absent), turns WiFi on, adds or updates each stored entry, and then deletes networks
 * whose SSIDs were in the previously stored list but are not in the new one. The SSID list kept in
 * storage links one run to the next: internalApply reads it first and replaces it last, and wipe
 * clears it.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.aop.FeatureFailureReported;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.WipeableFeatureProcessor;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

public class WiFiProcessor extends WipeableFeatureProcessor {
  private final Context context;
  private final WiFiManager sotiWifiManager;
  private final WifiSettingsStorage settingsStorage;
  private final Logger logger;

  @Inject
  public WiFiProcessor(final Context context, final WiFiManager sotiWifiManager,
                       final WifiSettingsStorage settingsStorage, final Logger logger) {
    Assert.notNull(sotiWifiManager, "sotiWifiManager parameter can't be null.");
    Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
    Assert.notNull(context, "context parameter can't be null.");
    Assert.notNull(logger, "logger parameter can't be null.");

    this.sotiWifiManager = sotiWifiManager;
    this.settingsStorage = settingsStorage;

    this.context = context;
    this.logger = logger;
  }

  @Override
  @FeatureFailureReported
  public void apply() throws FeatureProcessorException {
    final boolean isWipeNeeded = settingsStorage.shouldRemoveAll();
    if (isWipeNeeded) {
      wipe();
    } else {
      // Do validity checks
      if (!sotiWifiManager.isWifiSupported(context)) {
        throw new FeatureProcessorException(AgentFeature.WIFI, "Cannot set WiFi configuration as WiFi is not supported", null);
      }

      // Enable the WIFI
      if (!sotiWifiManager.isWifiEnabled()) {
        // The return value of setWifiEnabled is not checked; applying goes ahead either way.
        sotiWifiManager.setWifiEnabled(true);
      }

      internalApply();
    }
  }

  /**
   * synchronized keeps concurrent applies from interleaving the read of the old SSID list with the
   * store of the new one.
   */
  private synchronized void internalApply() {
    // This is the list stored by the previous run, read before any entry is applied.
    final List<String> oldSSIDList = settingsStorage.readSSIDList();

    final int numberOfEntries = settingsStorage.size();
    if ((numberOfEntries > 0) || !oldSSIDList.isEmpty()) {
      logger.info("[WifiProcessor][apply] Applying Wifi settings ..");
    }

    final List<String> newSSIDList = handleAddOrUpdateWifiSettings(numberOfEntries);

    handleCleanupWifiSettings(oldSSIDList, newSSIDList);

    // The list is stored after cleanup. If cleanup called wipe, which stores null, the empty new
    // list then replaces that null.
    settingsStorage.storeSSIDList(newSSIDList);
  }

  @Override
  @FeatureFailureReported
  public void wipe() {
    final int numberOfEntries = settingsStorage.size();
    if (numberOfEntries > 0) {
      logger.info("[WifiProcessor][wipe] Wiping Wifi settings ..");
    }

    // Wipe WiFi settings
    for (int i = 0; i < numberOfEntries; i++) {
      final WifiSettings settings = settingsStorage.get(i);
      if (BaseWifiConfigurationHelper.isValidWifiSettings(settings)) {
        final int netId = sotiWifiManager.getConfiguredWifiNetId(settings.getSsid());
        if (netId >= 0) {
          sotiWifiManager.deleteWifiAccessPoint(settings.getSsid());
        }
      }
    }

    // Clear the stored SSID list
    settingsStorage.storeSSIDList(null);
  }

  private List<String> handleAddOrUpdateWifiSettings(final int numberOfEntries) {
    final List<String> currentList = new LinkedList<>();

    // Apply WiFi settings
    for (int i = 0; i < numberOfEntries; i++) {
      final WifiSettings settings = settingsStorage.get(i);
      // The SSID is recorded before the validity check, so an invalid entry still counts as
      // present and is not deleted as removed during cleanup.
      currentList.add(settings.getSsid());
      // A security mode that the stored number does not name leaves the settings invalid.
      if (!BaseWifiConfigurationHelper.isValidWifiSettings(settings)) {
        logger.error("[WiFiProcessor] Invalid settings {SSID=%s}, skipped", settings.getSsid());
        continue;
      }

      // An existing network (netId >= 0) is updated in place; otherwise a new one is added.
      final int netId = sotiWifiManager.getConfiguredWifiNetId(settings.getSsid());
      if (netId >= 0) {
        sotiWifiManager.updateWifiAccessPoint(settings, netId);
      } else {
        sotiWifiManager.addWifiAccessPoint(settings);
      }
    }

    return currentList;
  }

  private void handleCleanupWifiSettings(final List<String> oldSSIDList, final List<String> newSSIDList) {
    Assert.notNull(oldSSIDList, "oldSSIDList parameter can't be null.");
    Assert.notNull(newSSIDList, "newSSIDList parameter can't be null.");

    // The result holds SSIDs found in only one list. The loop below keeps only the ones that were
    // dropped, since new SSIDs were already added.
    final List<String> changedItems = getChangedSSIDItems(newSSIDList, oldSSIDList);
    logger.info("[WiFiProcessor] Changed SSIDs since last operation={%s}", StringUtils.join(changedItems, ";"));

    // Clean up previously stored policy
    if (newSSIDList.isEmpty()) {
      logger.info("[WiFiProcessor] Wiping settings from clean up ..");
      wipe();
    }
    if (!oldSSIDList.isEmpty()) {
      for (final String wifiSSID : changedItems) {
        if (oldSSIDList.contains(wifiSSID) && !newSSIDList.contains(wifiSSID)) {
          logger.info("[WiFiProcessor] Settings {SSID=%s} is no longer in new profile list.", wifiSSID);

          // Need to remove from device
          final int netId = sotiWifiManager.getConfiguredWifiNetId(wifiSSID);
          // An SSID that is no longer configured on the device is logged and skipped, not treated
          // as an error.
          if (netId >= 0) {
            sotiWifiManager.deleteWifiAccessPoint(wifiSSID);
          } else {
            logger.error("[WiFiProcessor] SSID[%s] was not found. skip..", wifiSSID);
          }
        }
      }
    }
  }

  /**
   * Example: old [A, B] and new [B, C] give a union of {A, B, C} and a common set of {B}, so the
   * result is [A, C]. Order is not kept and duplicates collapse because HashSets are used.
   */
  public static List<String> getChangedSSIDItems(final List<String> newSSIDList, final List<String> oldSSIDList) {
    final Collection<String> oldConfig = new LinkedList<>(oldSSIDList);
    final Collection<String> newConfig = new LinkedList<>(newSSIDList);

    // Symmetric difference: SSIDs present in only one of the two lists.
    final Set<String> common = new HashSet<>(oldConfig);
    final Set<String> result = new HashSet<>();
    result.addAll(oldConfig);
    result.addAll(newConfig);

    // Find common elements between the two sets
    common.retainAll(newConfig);

    // Remove the common elements from the union
    result.removeAll(common);

    return new LinkedList<>(result);
  }
}
