/*
 * Registers the shared USB media player restriction under the DisableKies name. Turning either
 * this feature or the media player feature on changes the same policy switch.
 */
package net.quaritor.mobicontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BaseUSBMediaPlayerAvailabilityFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableKiesV21Feature extends BaseUSBMediaPlayerAvailabilityFeature {

    @Inject
    protected DisableKiesV21Feature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(DISABLE_KIES, settingsStorage, restrictionPolicy, logger);
    }

    @Override
    public String getName() {
        return DISABLE_KIES;
    }
}
