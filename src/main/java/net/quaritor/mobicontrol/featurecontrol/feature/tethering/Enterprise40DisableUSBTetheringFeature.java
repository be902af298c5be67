package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_USB_TETHERING}: while on, USB tethering is stopped whenever it starts.
 */
public class Enterprise40DisableUSBTetheringFeature extends BaseTetheringControlFeature {
    public static final String DISABLE_USB_TETHERING = "DisableUSBTethering";

    @Inject
    public Enterprise40DisableUSBTetheringFeature(final Context context, final SettingsStorage settingsStorage, final Logger logger) {
        super(context, settingsStorage, DISABLE_USB_TETHERING, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
    }

    @Override
    public String getName() {
        return DISABLE_USB_TETHERING;
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws FeatureException {
        if (isInterfaceCurrentlyTethered()) {
            getLogger().info("[Enterprise40DisableUSBTetheringFeature][handleConflictIntentReceived] USB tethering started against the policy, stopping it");
            handleInternalDisable();
        }
    }

    @Override
    protected String[] getInterfaceTetherRegexs() {
        return getConnectivityManager().getTetherableUsbRegexs();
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
        getLogger().debug("[Enterprise40DisableUSBTetheringFeature][handleInternalEnable] USB tethering allowed again");
    }
}
