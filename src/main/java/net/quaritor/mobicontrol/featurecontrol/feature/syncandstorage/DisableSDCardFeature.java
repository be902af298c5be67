package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_SDCARD}: while on, the SD card is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableSDCardFeature extends BooleanBaseFeature {
    public static final String DISABLE_SDCARD = "DisableSDCard";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableSDCardFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_SDCARD, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isSdCardEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableSDCardFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setSdCardState(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_SDCARD;
    }
}
