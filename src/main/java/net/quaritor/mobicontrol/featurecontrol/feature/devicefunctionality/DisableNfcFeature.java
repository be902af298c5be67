package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_NFC}: while on, NFC is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableNfcFeature extends BooleanBaseFeature {
    public static final String DISABLE_NFC = "DisableNFC";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableNfcFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_NFC, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isNFCEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableNfcFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setEnableNFC(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_NFC;
    }
}
