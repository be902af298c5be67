/*
 * Boolean device feature that restricts the USB media player through RestrictionPolicy, where an
 * enabled feature means the player is unavailable. Both subclasses, one named for the media player
 * and one for Kies, drive this same policy switch. The desired state is true when either stored
 * setting is true.
 */
package net.quaritor.mobicontrol.feature;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public abstract class BaseUSBMediaPlayerAvailabilityFeature extends BooleanBaseFeature {

    protected static final String DISABLE_USBMEDIA_PLAYER = "DisableUSBMediaPlayer";
    protected static final String DISABLE_KIES = "DisableKies";

    private final StorageKey disableUSBMediaPlayer = new StorageKey("DeviceFeature", DISABLE_USBMEDIA_PLAYER);
    private final StorageKey disableKies = new StorageKey("DeviceFeature", DISABLE_KIES);

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    protected BaseUSBMediaPlayerAvailabilityFeature(String featureKey, SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
        super(settingsStorage, featureKey, logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // Availability is inverted: an unavailable player reports the feature as on.
        boolean isEnabled = !restrictionPolicy.isUsbMediaPlayerAvailable(false);
        return isEnabled;
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // Turning the feature on sets availability to false, and turning it off restores it.
        restrictionPolicy.setUsbMediaPlayerAvailability(!expectedState);
    }

    @Override
    public boolean getFeatureStorageValue() {
        boolean defaultValue = getDefaultFeatureStorageValue();
        // Either setting being true gives true; a missing setting falls back to the default before
        // the two are ORed.
        return getSettingsStorage().getValue(disableUSBMediaPlayer).
                getBoolean().or(defaultValue) || getSettingsStorage().getValue(disableKies).
                getBoolean().or(defaultValue);
    }
}
