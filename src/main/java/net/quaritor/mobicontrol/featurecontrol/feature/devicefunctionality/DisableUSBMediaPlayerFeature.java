package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_USB_MEDIA_PLAYER}: while on, the USB media player is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableUSBMediaPlayerFeature extends BooleanBaseFeature {
    public static final String DISABLE_USB_MEDIA_PLAYER = "DisableUSBMediaPlayer";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUSBMediaPlayerFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_USB_MEDIA_PLAYER, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isUsbMediaPlayerAvailable(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableUSBMediaPlayerFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setUsbMediaPlayerAvailability(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_USB_MEDIA_PLAYER;
    }
}
