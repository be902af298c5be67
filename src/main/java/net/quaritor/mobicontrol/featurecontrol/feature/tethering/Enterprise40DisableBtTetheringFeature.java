package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_BT_TETHERING}: while on, Bluetooth tethering is stopped whenever it starts.
 */
public class Enterprise40DisableBtTetheringFeature extends Enterprise40TetheringFeature {
    public static final String DISABLE_BT_TETHERING = "DisableBTTethering";

    @Inject
    public Enterprise40DisableBtTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_BT_TETHERING, "Bluetooth", logger);
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        return getConnectivityManager().getTetherableBluetoothRegexs();
    }
}
