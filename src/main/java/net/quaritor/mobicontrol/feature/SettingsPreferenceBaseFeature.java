package net.quaritor.mobicontrol.feature;

import android.content.Context;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A feature that restricts a device preference (a system setting). When the preference means
 * "allowed" (inverted), the feature is on while the preference is off; turning the restriction on
 * tells the user with the feature's toast.
 */
public abstract class SettingsPreferenceBaseFeature extends BooleanBaseFeature {
    private final Context context;
    private final FeatureToaster toaster;
    private final boolean inverted;

    protected SettingsPreferenceBaseFeature(final Context context, final SettingsStorage settingsStorage, final String key,
                                            final FeatureToaster toaster, final Logger logger, final boolean inverted) {
        super(settingsStorage, key, logger);
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(toaster, "toaster parameter can't be null.");
        this.context = context;
        this.toaster = toaster;
        this.inverted = inverted;
    }

    protected abstract void setPreferenceEnabled(Context context, boolean enabled);

    protected abstract boolean isPreferenceEnabled(Context context);

    @Override
    public boolean getFeatureState() {
        return isPreferenceEnabled(context) != inverted;
    }

    @Override
    protected void setFeatureState(final boolean newState) throws FeatureException {
        getLogger().debug("[%s][setFeatureState] new state: %s", getName(), newState);
        setPreferenceEnabled(context, newState != inverted);
        if (newState) {
            toaster.showRestrictionMessage(getToastMessage());
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
