package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_ALL_TETHERING}: while on, Wi-Fi, USB and Bluetooth tethering are
 * stopped whenever one starts.
 */
public class Enterprise40DisableAllTetheringFeature extends Enterprise40TetheringFeature {
    public static final String DISABLE_ALL_TETHERING = "DisableAllTethering";

    @Inject
    public Enterprise40DisableAllTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_ALL_TETHERING, "Wi-Fi, USB and Bluetooth", logger);
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        final List<String> regexes = new ArrayList<String>();
        regexes.addAll(Arrays.asList(getConnectivityManager().getTetherableWifiRegexs()));
        regexes.addAll(Arrays.asList(getConnectivityManager().getTetherableUsbRegexs()));
        regexes.addAll(Arrays.asList(getConnectivityManager().getTetherableBluetoothRegexs()));
        return regexes.toArray(new String[regexes.size()]);
    }
}
