package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_HOME_KEY}: while on, the home key is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableHomeKeyFeature extends BooleanBaseFeature {
    public static final String DISABLE_HOME_KEY = "DisableHomeKey";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableHomeKeyFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_HOME_KEY, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isHomeKeyEnabled(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableHomeKeyFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setHomeKeyState(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_HOME_KEY;
    }
}
