package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_BT_TETHERING}: while on, Bluetooth tethering is stopped whenever it starts.
 */
public class Enterprise40DisableBtTetheringFeature extends BaseTetheringControlFeature {
    public static final String DISABLE_BT_TETHERING = "DisableBTTethering";

    @Inject
    public Enterprise40DisableBtTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_BT_TETHERING, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
    }

    @Override
    public String getName() {
        return DISABLE_BT_TETHERING;
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws FeatureException {
        if (isInterfaceCurrentlyTethered()) {
            getLogger().info("[Enterprise40DisableBtTetheringFeature][handleConflictIntentReceived] Bluetooth tethering started against the policy, stopping it");
            handleInternalDisable();
        }
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        return getConnectivityManager().getTetherableBluetoothRegexs();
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
        getLogger().debug("[Enterprise40DisableBtTetheringFeature][handleInternalEnable] Bluetooth tethering allowed again");
    }
}
