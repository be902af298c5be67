/*
 * Enforces a device policy that stops users from adding, changing or forgetting Wi-Fi profiles
 * while the boolean feature is on. Enabling it snapshots the configured networks, builds a managed
 * SSID list from the pushed Wi-Fi settings storage, records the connected network and starts a
 * periodic timer. Supplicant and AP broadcasts and each timer tick call the subclass conflict
 * check, which uses the protected helpers here to remove unmanaged new networks and recreate
 * managed ones from storage. A settings-changed bus message refreshes the snapshot and the managed
 * list. managedSyncLock guards both shared lists, because the timer thread, the receiver and bus
 * messages all reach them.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.BaseWifiConfigurationHelper;
import net.quaritor.mobicontrol.wifi.GenericWiFiManager;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiSettingsStorage;

/**
 * This class provides a boolean base feature for preventing users from adding and modifying profiles and configurations.
 */
@SuppressWarnings("unused")
@SubscribeTo(destinations = "net.quaritor.mobicontrol.wifi.settings_changed")
public abstract class BaseWifiProfilesFeature extends BooleanBaseFeature implements MessageListener {
    /**
     * Default first-tick delay, used when setMonitorParams gets zero or a negative delay.
     */
    protected static final int WIFI_MONITOR_DELAY = 2000;  // in ms
    /**
     * Default period between timer ticks, used when setMonitorParams gets zero or a negative
     * timeout.
     */
    protected static final int WIFI_MONITOR_TIMEOUT = 8000; // in ms
    /**
     * Immutable empty list that getSavedWifiConfigurationList returns in place of null, so callers
     * can iterate without a null check.
     */
    private static final List<WifiConfiguration> EMPTY_CONFIGURATIONS_LIST = Collections.emptyList();

    /**
     * Guards managedSSIDList, savedWifiConfigurationList and the indexed walk in
     * getWifiSettingsFromStorage, which run on the timer thread, in the receiver and in bus
     * delivery.
     */
    private final Object managedSyncLock = new Object();
    private final BaseWifiConfigurationHelper wifiConfigurationHelper;
    private final WifiSettingsStorage wifiSettingsStorage;
    private final GenericWiFiManager genericWiFiManager;
    private final Context context;
    private final FeatureToaster toaster;

    private final WifiManager wifiManager;
    /**
     * SSIDs of the stored pushed settings, converted by StringUtils.convertToQuotedString; it is
     * emptied when the feature is turned off, which makes isWifiManagedListValid report false.
     */
    private final List<String> managedSSIDList;
    /**
     * Configuration of the network that was connected when the feature was enabled; it is set only
     * in prepareLastGoodWifiConfig and is what handleRestoreActiveWifi reconnects to.
     */
    private WifiConfiguration lastGoodWifiConfig;
    /**
     * Snapshot of the networks configured when the feature was enabled or when settings last
     * changed; networks whose ids appear here count as known and are not removed by
     * checkAndRemoveNetwork.
     */
    private volatile List<WifiConfiguration> savedWifiConfigurationList;

    private boolean featureState;
    private Timer wiFiProfileConfigMonitor;
    /**
     * Both monitor values are in milliseconds and are always positive after setMonitorParams has
     * run.
     */
    private int wifiMonitorDelay;
    private int wifiMonitorTimeout;
    /**
     * Only the two registered actions are acted on, and nothing happens while the feature is off,
     * so a broadcast that arrives after it is disabled is ignored.
     */
    private final BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            // Wi-Fi AP state and supplicant state changes are captured
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    || intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                getLogger().debug("[%s] Wi-Fi AP changed, intent=%s", getTag(), intent);
                if (getFeatureState()) {
                    // The current connection info is passed so the subclass can check the network
                    // that is joining or connected, not every configuration.
                    onCheckWifiProfilesPolicyConflict(getWifiManager().getConnectionInfo());
                }
            }
        }
    };

    protected BaseWifiProfilesFeature(Context context, BaseWifiConfigurationHelper wifiConfigurationHelper,
                                      WifiSettingsStorage wifiSettingsStorage, GenericWiFiManager genericWiFiManager,
                                      SettingsStorage settingsStorage, String featureKeyName,
                                      FeatureToaster toaster, Logger logger) {
        // The false argument is passed as the feature's default value to BooleanBaseFeature.
        super(settingsStorage, featureKeyName, false, logger);
        Assert.notNull(toaster, "toaster parameter can't be null.");
        this.context = context;
        this.wifiSettingsStorage = wifiSettingsStorage;
        this.genericWiFiManager = genericWiFiManager;
        this.wifiConfigurationHelper = wifiConfigurationHelper;
        this.toaster = toaster;
        managedSSIDList = new LinkedList<>();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Passing zeros selects the defaults, giving a 2000 ms first delay and an 8000 ms period
        // until a subclass sets its own values.
        setMonitorParams(0, 0);
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // only message of Wi-Fi settings pushed/changed will be received
        if (message.isSameDestination("net.quaritor.mobicontrol.wifi.settings_changed")) {
            // Other destinations are ignored; the snapshot is refreshed whatever action the
            // message carries.
            getLogger().info("[%s] Wi-Fi MDM config changed, action indicated=%s", getTag(), message.getAction());
            // even for the case of Wi-Fi type removal (i.e. action=delete) this list is updated to take care of
            // 'old' configurations defined by user
            synchronized (managedSyncLock) {
                savedWifiConfigurationList = wifiManager.getConfiguredNetworks();
            }
            prepareManagedSSIDList(); // this will be refreshed whenever managed Wi-Fi settings updated
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return wifiBroadcastReceiver;
    }

    @Override
    public boolean getFeatureState() {
        return featureState;
    }

    @Override
    @SuppressWarnings("OverlyLongMethod")
    protected void setFeatureState(boolean expectedState) throws FeatureException {
        // Without a WifiManager the call does nothing at all: featureState keeps its old value and
        // no receiver or timer changes.
        if (getWifiManager() != null) {
            featureState = expectedState;
            if (featureState) {
                synchronized (managedSyncLock) {
                    // The snapshot is taken first because prepareManagedSSIDList dumps it to the
                    // log. The timer is installed last, so its first tick sees the lists and the
                    // last good config already set.
                    savedWifiConfigurationList = wifiManager.getConfiguredNetworks();
                }
                prepareManagedSSIDList(); // this will be refreshed whenever managed Wi-Fi settings updated
                prepareLastGoodWifiConfig();
                installMonitorTimer();
            } else {
                if (managedSSIDList != null) {
                    synchronized (managedSyncLock) {
                        // Clearing the list makes isWifiManagedListValid false, so
                        // restoreNetworkConfigForPolicy would fail its assertion until the feature
                        // is enabled again.
                        managedSSIDList.clear();
                    }
                }
                cancelMonitorTimer();
            }

            //register/unregister intent receivers for the Wifi changes
            if (getFeatureState()) {
                // Registering both actions matches the filter in the receiver; turning the feature
                // off unregisters the receiver as a whole.
                registerContextReceiver(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                registerContextReceiver("android.net.wifi.WIFI_AP_STATE_CHANGED");
            } else {
                unregisterContextReceiver();
            }
        }
    }

    /**
     * @return the feature toaster, can never be <code>null</code>.
     */
    protected FeatureToaster getToaster() {
        return toaster;
    }

    /**
     * Cancelling stops further ticks, and nulling the field lets a later installMonitorTimer start
     * from a clean state.
     */
    protected void cancelMonitorTimer() {
        if (wiFiProfileConfigMonitor != null) {
            wiFiProfileConfigMonitor.cancel();
            wiFiProfileConfigMonitor = null;
        }
    }

    /**
     * scheduleAtFixedRate runs the task on the Timer's own background thread, first after
     * wifiMonitorDelay ms and then every wifiMonitorTimeout ms. With the defaults, ticks fall at 2
     * s, 10 s, 18 s and so on.
     */
    protected void installMonitorTimer() {
        wiFiProfileConfigMonitor = new Timer();
        wiFiProfileConfigMonitor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (getFeatureState()) {
                    // The state is checked on each tick, so a tick that is already queued when the
                    // feature turns off does nothing.
                    handleRestrictionAtMonitorTimeout();
                }
            }

            private void handleRestrictionAtMonitorTimeout() {
                prepareManagedSSIDList(); // any new Wi-Fi settings pushed shouldn't be forgotten be restored
                // A null WifiInfo makes the conflict check cover all configurations rather than
                // one connected network.
                onCheckWifiProfilesPolicyConflict(null);
                final WifiConfiguration lastConfig = getLastGoodWifiConfig();
                // The last good network is reconnected only when Wi-Fi is on, getConnectionInfo
                // returns null and that network's SSID is still managed.
                if (lastConfig != null && getWifiManager().isWifiEnabled()
                        && getWifiManager().getConnectionInfo() == null
                        && isWifiSSIDInManagedList(lastConfig.SSID)) {
                    handleRestoreActiveWifi();
                }
            }
        }, wifiMonitorDelay, wifiMonitorTimeout);
    }

    private void prepareLastGoodWifiConfig() {
        // When the network id is negative, for example with no network joined, the previous
        // lastGoodWifiConfig is kept.
        if (getWifiManager().getConnectionInfo() != null) {
            int networkId = getWifiManager().getConnectionInfo().getNetworkId();
            if (networkId >= 0) {
                lastGoodWifiConfig = BaseWifiConfigurationHelper.findWifiConfiguration(networkId, getWifiManager().getConfiguredNetworks());
                getLogger().debug("[%s] Last good Wi-Fi config=%s", getTag(), lastGoodWifiConfig);
            }
        }
    }

    /**
     * Returns true only when the list exists and holds at least one SSID.
     */
    protected boolean isWifiManagedListValid() {
        boolean status = managedSSIDList != null;
        if (status) {
            synchronized (managedSyncLock) {
                status = !managedSSIDList.isEmpty();
            }
        }
        return status;
    }

    public boolean isWifiSSIDInManagedList(final String wifiSSID) {
        boolean status = isWifiManagedListValid();
        // With a valid list, a null or empty SSID skips the lookup and the method returns true.
        // With an empty or cleared list it always returns false.
        if (status && wifiSSID != null && wifiSSID.length() > 0) {
            synchronized (managedSyncLock) {
                // Both the lowercased form and the form as given are tried, so an SSID stored in
                // lowercase still matches a mixed-case query.
                status = managedSSIDList.contains(wifiSSID.toLowerCase()) || managedSSIDList.contains(wifiSSID);
            }
        }
        return status;
    }

    /**
     * Scans the stored settings in index order and returns the first whose SSID matches under
     * compareWifiSSID. It returns null for an empty SSID or when nothing matches.
     */
    protected WifiSettings getWifiSettingsFromStorage(final String wifiSSID) {
        // if there are configurations in the MDM stored settings, then they must be the only one to restore
        if (!TextUtils.isEmpty(wifiSSID)) {
            synchronized (managedSyncLock) {
                final int count = wifiSettingsStorage.size();
                for (int i = 0; i < count; i++) {
                    final WifiSettings settings = wifiSettingsStorage.get(i);
                    if (settings != null && settings.getSsid().length() > 0
                            && BaseWifiConfigurationHelper.compareWifiSSID(wifiSSID, settings.getSsid())) {
                        return settings;
                    }
                }
            }
        }
        return null;
    }

    protected void prepareManagedSSIDList() {
        // if no Wi-Fi config is pushed, no action is done i.e not considered for this mode
        if (wifiSettingsStorage != null && managedSSIDList != null) {
            // The size is read before the lock is taken, and then the list is cleared and rebuilt
            // under it, so readers never see a list that is half rebuilt.
            final int count = wifiSettingsStorage.size();
            synchronized (managedSyncLock) {
                managedSSIDList.clear();
                for (int i = 0; i < count; i++) {
                    WifiSettings settings = wifiSettingsStorage.get(i);
                    // Entries with an empty SSID are skipped, so storage that holds only such
                    // entries leaves the managed list empty.
                    if (settings != null && settings.getSsid().length() > 0) {
                        managedSSIDList.add(StringUtils.convertToQuotedString(settings.getSsid()));
                    }
                }
            }
        }
        // The dump runs even when storage is null, which logs the warning about a missing managed
        // list.
        printDumpManagedSSIDList();
    }

    /**
     * Only for logging. It joins the managed SSIDs and the SSIDs of the saved snapshot with ';'
     * and leaves all state unchanged.
     */
    private void printDumpManagedSSIDList() {
        if (!isWifiManagedListValid()) {
            getLogger().warn("[%s] **** No managed SSID list provided!", getTag());
        } else {
            Assert.notNull(managedSSIDList, "managedSSIDList parameter can't be null.");
            // dump of currently managed configurations
            String wifiSSIDList;
            synchronized (managedSyncLock) {
                wifiSSIDList = StringUtils.join(managedSSIDList, ";");
            }
            // dump of old configurations saved
            final List<String> oldConfigSSIDList = new LinkedList<String>();
            // Iterates a copy, so the join runs outside managedSyncLock.
            final List<WifiConfiguration> wifiConfigurationList = getSavedWifiConfigurationList();
            for (WifiConfiguration oldConfig : wifiConfigurationList) {
                oldConfigSSIDList.add(oldConfig.SSID);
            }
            final String savedConfigSSIDList = StringUtils.join(oldConfigSSIDList, ";");
            getLogger().debug("[%s] Managed SSID list: %s {Available old config listing=%s}", getTag(), wifiSSIDList, savedConfigSSIDList);
        }
    }

    /**
     * The runtime subclass name, so log lines tell the concrete features apart.
     */
    private String getTag() {
        return getClass().getSimpleName();
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public WifiConfiguration getLastGoodWifiConfig() {
        return lastGoodWifiConfig;
    }

    public List<WifiConfiguration> getSavedWifiConfigurationList() {
        synchronized (managedSyncLock) {
            // Returns a read-only copy taken under the lock, so entries added later by
            // addManagedConfigToSavedList do not show through. A copy taken before receive replaces
            // the reference keeps showing the old list.
            return savedWifiConfigurationList != null ? Collections.unmodifiableList(new LinkedList<>(savedWifiConfigurationList)) : EMPTY_CONFIGURATIONS_LIST;
        }
    }

    // real delay & timeout vals
    protected void setMonitorParams(int delay, int timeout) {
        // For example, setMonitorParams(0, 5000) gives a 2000 ms delay and a 5000 ms period; any
        // value of zero or below falls back to its default.
        wifiMonitorDelay = delay <= 0 ? BaseWifiProfilesFeature.WIFI_MONITOR_DELAY : delay;
        wifiMonitorTimeout = timeout <= 0 ? BaseWifiProfilesFeature.WIFI_MONITOR_TIMEOUT : timeout;
    }

    /**
     * Linear search by networkId over a copy of the snapshot; it returns false when no snapshot
     * exists.
     */
    protected boolean isNetworkInLastKnownList(final int networkId) {
        List<WifiConfiguration> lastKnownList = getSavedWifiConfigurationList();
        if (lastKnownList != null && !lastKnownList.isEmpty()) {
            for (WifiConfiguration wifiConfiguration : lastKnownList) {
                if (wifiConfiguration.networkId == networkId) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("OverlyNestedMethod")
    protected void restoreNetworkConfigForPolicy(final List<WifiConfiguration> oldConfigList, final List<WifiConfiguration> newConfigList) {
        // Precondition: the feature must be on with at least one managed SSID, otherwise Assert
        // fails.
        Assert.isTrue(isWifiManagedListValid(), "Managed SSID list should be valid!");
        if (oldConfigList != null && newConfigList != null) {
            getLogger().debug("[%s] Checking for restoring managed SSID list ..", getTag());
            // first, clone the managed SSID list, so it is iterated outside the sync lock
            final List<String> currentManagedSSIDList = cloneManagedSSIDList();
            for (String wifiSSID : currentManagedSSIDList) {
                // A managed SSID found in the old snapshot is compared with the network of the
                // same id in the new list, which may be null if the user forgot it.
                final WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(wifiSSID, oldConfigList);
                if (configuration != null) {
                    restoreNetworkInternal(configuration, BaseWifiConfigurationHelper.findWifiConfiguration(configuration.networkId, newConfigList));
                } else {
                    // now discover for any stored configurations if exists, and restore it, if this user is managing it
                    if (handleNetworkAdditionFromStorage(wifiSSID)) {
                        // Only after a successful creation is the network recorded, so a later
                        // check treats its id as known.
                        addManagedConfigToSavedList(wifiSSID);
                    }
                }
            }
        }
    }

    /**
     * Looks the SSID up again in getConfiguredNetworks, because creation returned only an id, and
     * adds the live configuration to the snapshot.
     */
    private void addManagedConfigToSavedList(final String wifiSSID) {
        if (isWifiSSIDInManagedList(wifiSSID)) {
            final WifiConfiguration wifiConfiguration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(wifiSSID, getWifiManager().getConfiguredNetworks());
            if (wifiConfiguration != null) {
                synchronized (managedSyncLock) {
                    // This adds to the list last returned by getConfiguredNetworks, or to a new
                    // list if none was returned, so the restored network counts as a known old
                    // configuration in later checks.
                    if (savedWifiConfigurationList == null) {
                        savedWifiConfigurationList = new LinkedList<>();
                    }
                    savedWifiConfigurationList.add(wifiConfiguration);
                }
            }
        }
    }

    /**
     * Two paths end in re-adding from storage. The first is a network with the same SSID and id
     * whose content changed; it is first force-removed only if connected. The second is a network
     * that is gone, or whose old setup is not done, which is treated as forgotten. The restriction
     * toast appears only if recreation succeeds.
     */
    private void restoreNetworkInternal(final WifiConfiguration oldConfiguration, final WifiConfiguration currentConfiguration) {
        // general original cfg match by SSID, networkId and then config has changed ..
        if (currentConfiguration != null && BaseWifiConfigurationHelper.isWifiConfigurationSetupDone(oldConfiguration, getWifiManager())) {
            if (BaseWifiConfigurationHelper.compareWifiSSID(oldConfiguration.SSID, currentConfiguration.SSID)
                    && oldConfiguration.networkId == currentConfiguration.networkId
                    && !wifiConfigurationHelper.isWifiConfigurationEquals(oldConfiguration, currentConfiguration)) {
                // remove existing network first
                if (BaseWifiConfigurationHelper.isWifiConfigConnected(currentConfiguration, getWifiManager())) {
                    getLogger().debug("[%s] Deleting modified profile {SSID=%s} to restore old configuration ..", getTag(), currentConfiguration.SSID);
                    // force is true because the SSID is managed, and without it
                    // handleNetworkRemoval would refuse to remove it.
                    handleNetworkRemoval(currentConfiguration.networkId, currentConfiguration.SSID, true);
                }
                getLogger().info("[%s] Modification not allowed. Attempting to restore config {SSID=%s} ..", getTag(), oldConfiguration.SSID);
                if (handleNetworkAdditionFromStorage(oldConfiguration.SSID)) {
                    toaster.showRestrictionMessage(getToastMessage());
                }
            }
        } else {
            getLogger().info("[%s] Forget not allowed. Attempting to restore config {SSID=%s} ..", getTag(), oldConfiguration.SSID);
            if (handleNetworkAdditionFromStorage(oldConfiguration.SSID)) {
                toaster.showRestrictionMessage(getToastMessage());
            }
        }
    }

    /**
     * The copy is taken under the lock, so callers can walk it while other threads rebuild the
     * managed list.
     */
    private List<String> cloneManagedSSIDList() {
        final List<String> currentManagedSSIDList = new LinkedList<>();
        if (isWifiManagedListValid()) {
            synchronized (managedSyncLock) {
                for (String aManagedSSIDList : managedSSIDList) {
                    currentManagedSSIDList.add(aManagedSSIDList);
                }
            }
        }
        return currentManagedSSIDList;
    }

    /**
     * This api removes networks with SSID not in the managed list, unless their network id is part of the
     * last known saved configurations.
     * 
     * @param newConfigList Current configurations (not really required in case conflict is caused by the currently connected Wi-Fi)
     * @param wifiInfo Currently connected Wi-Fi (valid if triggered for connected Wi-Fi problem)
     */
    protected void removeNetworkConfigForPolicy(final List<WifiConfiguration> newConfigList, final WifiInfo wifiInfo) {
        // A valid WifiInfo limits the check to that network, and only if its id is in
        // newConfigList. Otherwise every entry in newConfigList is checked.
        if (BaseWifiConfigurationHelper.isValidWifiInfo(wifiInfo)) {
            // Current Wi-Fi is triggering violation
            if (BaseWifiConfigurationHelper.findWifiConfiguration(wifiInfo.getNetworkId(), newConfigList) != null) {
                // Remove this configuration if it is not allowed
                checkAndRemoveNetwork(wifiInfo.getNetworkId(), wifiInfo.getSSID());
            }
        } else {
            // WifiInfo is NULL i.e. not getting connected, check for all configurations requested
            if (newConfigList != null && !newConfigList.isEmpty()) {
                for (WifiConfiguration wifiConfiguration : newConfigList) {
                    checkAndRemoveNetwork(wifiConfiguration.networkId, wifiConfiguration.SSID);
                }
            }
        }
    }

    /**
     * enableNetwork with false leaves other networks enabled, and reconnect then asks the
     * supplicant to join. Nothing happens when the last good network is already connected.
     */
    private void handleRestoreActiveWifi() {
        final WifiConfiguration lastGoodConfigForRestore = getLastGoodWifiConfig();
        if (lastGoodConfigForRestore != null && !BaseWifiConfigurationHelper.isWifiConfigConnected(lastGoodWifiConfig, getWifiManager())) {
            getLogger().warn("[%s] Restoring last known good configuration {SSID=%s, netId=%s} ..", getTag(), lastGoodConfigForRestore.SSID,
                    lastGoodConfigForRestore.networkId);
            getWifiManager().enableNetwork(lastGoodConfigForRestore.networkId, false);
            getWifiManager().reconnect();
        }
    }

    @SuppressWarnings("UnjustifiedConstantLength")
    private synchronized boolean handleNetworkAdditionFromStorage(final String wifiSSID) {
        if (genericWiFiManager != null) {
            final WifiSettings wifiSettings = getWifiSettingsFromStorage(wifiSSID);
            if (BaseWifiConfigurationHelper.isValidWifiSettings(wifiSettings)) {
                final int netId = genericWiFiManager.createWifiAccessPoint(wifiSettings);
                if (netId >= 0) {
                    // The new network is saved before it is enabled; creation that returns a
                    // negative id is logged and reported as false.
                    getWifiManager().saveConfiguration();
                    getWifiManager().enableNetwork(netId, false); // other networks are not disabled
                    getLogger().info("[%s] --> Server policy restricts removal of configured network {SSID=%s}", getTag(), wifiSSID);
                    return true;
                } else {
                    getLogger().error("[%s] Failed adding network {SSID=%s}", getTag(), wifiSSID);
                }
            } else {
                getLogger().error("[%s] Invalid Wi-Fi settings in storage for SSID=%s", getTag(), wifiSSID);
            }
        }
        return false;
    }

    /**
     * force removes the network regardless of the managed list. Without force, only unmanaged
     * SSIDs are removed, and each removal is followed by restoring the last good network and
     * showing the restriction toast.
     */
    private synchronized void handleNetworkRemoval(final int networkId, final String wifiSSID, final boolean force) {
        if (getWifiManager() != null && networkId >= 0) {
            getLogger().debug("[%s] Verifying if profile {SSID=%s, force=%s} needs to be removed!", getTag(), wifiSSID, force);
            if (force || !isWifiSSIDInManagedList(wifiSSID)) {
                getWifiManager().removeNetwork(networkId);
                getWifiManager().saveConfiguration();
                // if NOT forcefully removed, restore the last good Wi-Fi and notify the user
                if (!force && !isWifiSSIDInManagedList(wifiSSID)) {
                    getLogger().info("[%s] --> Server policy restricts adding new network {SSID=%s}", getTag(), wifiSSID);
                    handleRestoreActiveWifi();
                    toaster.showRestrictionMessage(getToastMessage());
                }
            }
        }
    }

    @SuppressWarnings("OverlyNestedMethod")
    protected synchronized void removeNetworkBySSID(final String wifiSSID) {
        if (getWifiManager() != null && wifiSSID != null && wifiSSID.length() > 0) {
            WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(wifiSSID, getWifiManager().getConfiguredNetworks());
            if (BaseWifiConfigurationHelper.isValidConfiguration(configuration)) {
                handleNetworkRemoval(configuration.networkId, configuration.SSID, false);
            }
        }
    }


    // implemented in child class
    protected abstract void onCheckWifiProfilesPolicyConflict(final WifiInfo wifiInfo);

    /**
     * For example, an unmanaged SSID with id 5 that is absent from the snapshot is removed and the
     * method returns true. If id 5 is in the snapshot, the network is kept as a profile that
     * existed before. A negative id is never removed.
     */
    private boolean checkAndRemoveNetwork(final int networkId, final String wifiSSID) {
        boolean removed = false;
        // network SSID not part of managed list, remove if id is valid and not in the last known configurations
        if (!isWifiSSIDInManagedList(wifiSSID) && networkId >= 0 && !isNetworkInLastKnownList(networkId)) {
            handleNetworkRemoval(networkId, wifiSSID, false);
            removed = true;
        }
        return removed;
    }
}
