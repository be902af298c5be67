package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_ALL_TETHERING}: while on, all tethering is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableAllTetheringFeature extends BooleanBaseFeature {
    public static final String DISABLE_ALL_TETHERING = "DisableAllTethering";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableAllTetheringFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_ALL_TETHERING, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isTetheringEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableAllTetheringFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setTethering(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_ALL_TETHERING;
    }
}
