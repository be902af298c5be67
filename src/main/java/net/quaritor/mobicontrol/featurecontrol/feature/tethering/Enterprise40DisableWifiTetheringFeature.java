package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_WIFI_TETHERING}: while on, Wi-Fi tethering is stopped whenever it starts.
 */
public class Enterprise40DisableWifiTetheringFeature extends Enterprise40TetheringFeature {
    public static final String DISABLE_WIFI_TETHERING = "DisableWifiTethering";

    @Inject
    public Enterprise40DisableWifiTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_WIFI_TETHERING, "Wi-Fi", logger);
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        return getConnectivityManager().getTetherableWifiRegexs();
    }
}
