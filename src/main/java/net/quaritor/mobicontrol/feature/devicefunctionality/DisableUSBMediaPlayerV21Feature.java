/*
 * Registers the shared USB media player restriction under the DisableUSBMediaPlayer name, passing
 * that name as the feature key. Its reported state is the same policy switch that
 * DisableKiesV21Feature reads and writes.
 */
package net.quaritor.mobicontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BaseUSBMediaPlayerAvailabilityFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableUSBMediaPlayerV21Feature extends BaseUSBMediaPlayerAvailabilityFeature {

    @Inject
    protected DisableUSBMediaPlayerV21Feature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(DISABLE_USBMEDIA_PLAYER, settingsStorage, restrictionPolicy, logger);
    }

    @Override
    public String getName() {
        return DISABLE_USBMEDIA_PLAYER;
    }
}
