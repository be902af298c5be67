package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * A tethering feature of the platform's 4.0 level: while on, tethering over the interfaces the
 * subclass names is stopped whenever it starts.
 */
public abstract class Enterprise40TetheringFeature extends BaseTetheringControlFeature {
    private final String name;
    private final String interfaces;

    protected Enterprise40TetheringFeature(final Context context, final SettingsStorage settingsStorage, final String name,
                                           final String interfaces, final Logger logger) {
        super(context, settingsStorage, name, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
        this.name = name;
        this.interfaces = interfaces;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws FeatureException {
        if (isInterfaceCurrentlyTethered()) {
            getLogger().info("[%s][handleConflictIntentReceived] %s tethering started against the policy, stopping it",
                    getClass().getSimpleName(), interfaces);
            handleInternalDisable();
        }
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
        getLogger().debug("[%s][handleInternalEnable] %s tethering allowed again", getClass().getSimpleName(), interfaces);
    }
}
