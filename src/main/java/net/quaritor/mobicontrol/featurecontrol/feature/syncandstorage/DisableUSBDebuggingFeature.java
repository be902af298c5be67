package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_USB_DEBUGGING}: while on, USB debugging is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableUSBDebuggingFeature extends BooleanBaseFeature {
    public static final String DISABLE_USB_DEBUGGING = "DisableUSBDebugging";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUSBDebuggingFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_USB_DEBUGGING, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isUsbDebuggingEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableUSBDebuggingFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setUsbDebuggingEnabled(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_USB_DEBUGGING;
    }
}
