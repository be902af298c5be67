package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_UNKNOWN_SOURCES}: while on, installing applications from unknown sources is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableUnknownSourcesFeature extends BooleanBaseFeature {
    public static final String DISABLE_UNKNOWN_SOURCES = "DisableUnknownSources";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUnknownSourcesFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_UNKNOWN_SOURCES, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isNonMarketAppAllowed();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableUnknownSourcesFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setAllowNonMarketApps(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_UNKNOWN_SOURCES;
    }
}
