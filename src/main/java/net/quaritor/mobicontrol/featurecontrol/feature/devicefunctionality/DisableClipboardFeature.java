package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_CLIPBOARD}: while on, the clipboard is not allowed on the device (Samsung enterprise SDK).
 */
public class DisableClipboardFeature extends BooleanBaseFeature {
    public static final String DISABLE_CLIPBOARD = "DisableClipboard";

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableClipboardFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_CLIPBOARD, logger);
        Assert.notNull(restrictionPolicy, "restrictionPolicy parameter can't be null.");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isClipboardAllowed(false);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableClipboardFeature][setFeatureState] new state: %s", newState);
        restrictionPolicy.setClipboardEnabled(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_CLIPBOARD;
    }
}
