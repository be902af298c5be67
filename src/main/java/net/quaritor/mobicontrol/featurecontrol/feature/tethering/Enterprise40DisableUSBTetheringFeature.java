package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_USB_TETHERING}: while on, USB tethering is stopped whenever it starts.
 */
public class Enterprise40DisableUSBTetheringFeature extends Enterprise40TetheringFeature {
    public static final String DISABLE_USB_TETHERING = "DisableUSBTethering";

    @Inject
    public Enterprise40DisableUSBTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_USB_TETHERING, "USB", logger);
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        return getConnectivityManager().getTetherableUsbRegexs();
    }
}
