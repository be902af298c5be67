/*
 * Base for features that block one kind of tethering, such as over a particular interface. The
 * restriction state is kept only in memory. Enabling it untethers the first tethered interface
 * that matches the subclass's patterns. Disabling it hands control back to the subclass, but only
 * if the stored DeviceFeature DisableAllTethering setting is not active. While the restriction is
 * active, a receiver listens for tether state changes and passes each intent to the subclass. The
 * receiver is registered after the state is applied and unregistered when the restriction is
 * cleared.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseTetheringControlFeature extends BooleanBaseFeature {

    private static final String DISABLE_ALL_TETHERING = "DisableAllTethering";
    private static final String DEVICE_FEATURE_SECTION = "DeviceFeature";
    /**
     * In-memory only; it starts false, so after a restart the feature reports inactive until
     * setFeatureState runs again.
     */
    private boolean featureRestrictionState;

    private final SettingsStorage settingsStorage;
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final BroadcastReceiver broadcastReceiver;

    protected BaseTetheringControlFeature(final Context context, final SettingsStorage settingsStorage, final String name, final ConnectivityManager connectivityManager, final Logger logger) {
        super(settingsStorage, name, false, logger);
        // The receiver checks the current state on every broadcast, so intents arriving after the
        // restriction is cleared or on devices without tethering support are ignored.
        this.broadcastReceiver = new BroadcastReceiverWrapper() {
            @Override
            public void onProcess(final Context context, final Intent intent) {
                if (getFeatureState() && getConnectivityManager().isTetheringSupported()) {
                    getLogger().debug("[%s] @broadcastReceiver, {intent=%s}", this.getClass().getSimpleName(), intent);
                    try {
                        handleConflictIntentReceived(context, intent);
                    } catch (FeatureException e) {
                        // Errors from the subclass handler are logged here, so a failing handler
                        // never propagates out of the broadcast callback.
                        getLogger().error("Feature exception occurred during the call", e);
                    }
                }
            }
        };
        this.settingsStorage = settingsStorage;
        this.context = context;
        // Only the connectivity manager is asserted; the other arguments are stored as given.
        Assert.notNull(connectivityManager, "connectivityManager parameter can't be null.");
        this.connectivityManager = connectivityManager;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    @Override
    public boolean getFeatureState() {
        return featureRestrictionState;
    }

    @Override
    protected void wipe() throws FeatureException {
        // Cleared before the parent wipe runs, so any state read during the wipe already reports
        // the restriction as off.
        featureRestrictionState = false;
        super.wipe();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws FeatureException {
        if (expectedState) {
            if (getConnectivityManager().isTetheringSupported()) {
                // Only requesting the restriction removes a tether; a request to clear it goes
                // through the re-enable check below instead.
                handleInternalDisable();
            } else {
                getLogger().warn("[%s] Tethering not supported on device", this.getClass().getSimpleName());
            }
        }
        //Keep track of current state of feature.
        featureRestrictionState = expectedState;

        // Check "settingsStorage" for [DeviceFeature].[DisableAllTethering] to
        // see if we really need to re-enable
        if (!expectedState && getConnectivityManager().isTetheringSupported() && !isDisableAllTetheringFeatureActive(settingsStorage)) {
            // An active DisableAllTethering setting wins over this feature: clearing this
            // restriction leaves tethering disabled. A missing setting counts as false, so
            // re-enabling goes ahead.
            handleInternalEnable();
        }

        // Uses the state stored just above, so the receiver follows the requested value even when
        // tethering is unsupported.
        if (getFeatureState()) {
            registerContextReceiver(ConnectivityManager.ACTION_TETHER_STATE_CHANGED);
        } else {
            unregisterContextReceiver();
        }
    }

    /**
     * Public entry point to the protected setFeatureState, with the same behaviour and exceptions.
     */
    public void setFeatureStateWrapper(final boolean pFlag) throws FeatureException {
        setFeatureState(pFlag);
    }

    /**
     * Returns the first interface, in array order, that fully matches any regex (String.matches),
     * or null. For example, ifaces {"wlan0","rndis0"} with regexes {"rndis\\d"} gives "rndis0".
     */
    public static String findIface(final String[] ifaces, final String[] regexes) {
        for (final String iface : ifaces) {
            for (final String regex : regexes) {
                if (iface.matches(regex)) {
                    return iface;
                }
            }
        }
        return null;
    }

    protected void removeTether(final String[] ifRegexs) {
        // With no patterns, nothing is untethered.
        if (ifRegexs == null || ifRegexs.length <= 0) {
            return;
        }

        final String iface = findIface(getConnectivityManager().getTetheredIfaces(), ifRegexs);
        if (iface == null || iface.length() <= 0) {
            return;
        }

        // Only the first matching interface is untethered; any further matching interfaces stay
        // tethered.
        getConnectivityManager().untether(iface);
    }

    /**
     * Called from the receiver only while the restriction is active and tethering is supported.
     */
    abstract protected void handleConflictIntentReceived(Context context, Intent intent) throws FeatureException;

    abstract protected String[] getInterfaceTetherRegexs();

    abstract protected boolean isInterfaceCurrentlyTethered();

    abstract protected void handleInternalEnable();

    abstract protected boolean isInterfaceTetherable();

    /**
     * The logged patterns are fetched a second time from the subclass after the untether.
     */
    protected void handleInternalDisable() throws FeatureException {
        removeTether(getInterfaceTetherRegexs());
        getLogger().debug("[%s] Removed tether interface {%s}", this.getClass().getSimpleName(), getInterfaceTetherRegexs());
    }

    protected ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    private static boolean isDisableAllTetheringFeatureActive(final SettingsStorage settingsStorage) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        // Reads the stored boolean and falls back to false when the key has no boolean value.
        return settingsStorage.getValue(new StorageKey(DEVICE_FEATURE_SECTION, DISABLE_ALL_TETHERING)).getBoolean().or(false);
    }
}
