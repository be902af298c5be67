package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_USB_TETHERING}: while on, USB tethering is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableUSBTetheringFeature extends BooleanBaseFeature {
    public static final String DISABLE_USB_TETHERING = "DisableUSBTethering";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUSBTetheringFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_USB_TETHERING, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isUsbTetheringEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableUSBTetheringFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setUsbTethering(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_USB_TETHERING;
    }
}
