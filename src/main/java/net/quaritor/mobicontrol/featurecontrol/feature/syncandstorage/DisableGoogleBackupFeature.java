package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_GOOGLE_BACKUP}: while on, Google backup is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableGoogleBackupFeature extends BooleanBaseFeature {
    public static final String DISABLE_GOOGLE_BACKUP = "DisableGoogleBackup";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableGoogleBackupFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_GOOGLE_BACKUP, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isBackupAllowed(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableGoogleBackupFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setBackup(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_GOOGLE_BACKUP;
    }
}
