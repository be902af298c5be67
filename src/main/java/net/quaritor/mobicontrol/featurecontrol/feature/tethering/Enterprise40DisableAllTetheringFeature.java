package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_ALL_TETHERING}: while on, Wi-Fi, USB and Bluetooth tethering are
 * stopped whenever one starts.
 */
public class Enterprise40DisableAllTetheringFeature extends BaseTetheringControlFeature {
    public static final String DISABLE_ALL_TETHERING = "DisableAllTethering";

    @Inject
    public Enterprise40DisableAllTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_ALL_TETHERING, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
    }

    @Override
    public String getName() {
        return DISABLE_ALL_TETHERING;
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws FeatureException {
        if (isInterfaceCurrentlyTethered()) {
            getLogger().info("[Enterprise40DisableAllTetheringFeature][handleConflictIntentReceived] tethering started against the policy, stopping it");
            handleInternalDisable();
        }
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        final List<String> regexes = new ArrayList<String>();
        regexes.addAll(Arrays.asList(getConnectivityManager().getTetherableWifiRegexs()));
        regexes.addAll(Arrays.asList(getConnectivityManager().getTetherableUsbRegexs()));
        regexes.addAll(Arrays.asList(getConnectivityManager().getTetherableBluetoothRegexs()));
        return regexes.toArray(new String[regexes.size()]);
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
        getLogger().debug("[Enterprise40DisableAllTetheringFeature][handleInternalEnable] tethering allowed again");
    }
}
