package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_WIFI_TETHERING}: while on, Wi-Fi tethering is stopped whenever it starts.
 */
public class Enterprise40DisableWifiTetheringFeature extends BaseTetheringControlFeature {
    public static final String DISABLE_WIFI_TETHERING = "DisableWifiTethering";

    @Inject
    public Enterprise40DisableWifiTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_WIFI_TETHERING, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
    }

    @Override
    public String getName() {
        return DISABLE_WIFI_TETHERING;
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws FeatureException {
        if (isInterfaceCurrentlyTethered()) {
            getLogger().info("[Enterprise40DisableWifiTetheringFeature][handleConflictIntentReceived] Wi-Fi tethering started against the policy, stopping it");
            handleInternalDisable();
        }
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        return getConnectivityManager().getTetherableWifiRegexs();
    }

    @Override
    protected boolean isInterfaceCurrentlyTethered() {
        return findIface(getConnectivityManager().getTetheredIfaces(), getInterfaceTetherRegexs()) != null;
    }

    @Override
    protected boolean isInterfaceTetherable() {
        return findIface(getConnectivityManager().getTetherableIfaces(), getInterfaceTetherRegexs()) != null;
    }

    @Override
    protected void handleInternalEnable() {
        getLogger().debug("[Enterprise40DisableWifiTetheringFeature][handleInternalEnable] Wi-Fi tethering allowed again");
    }
}
