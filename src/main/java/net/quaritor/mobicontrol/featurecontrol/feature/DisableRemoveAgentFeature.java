package net.quaritor.mobicontrol.featurecontrol.feature;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_REMOVE_AGENT}: while on, the agent's own package cannot be uninstalled
 * (Samsung enterprise SDK), and the device admin ignores requests to disable it.
 */
public class DisableRemoveAgentFeature extends BooleanBaseFeature {
    public static final String DISABLE_REMOVE_AGENT = "DisableRemoveAgent";

    private final ApplicationPolicy applicationPolicy;
    private final String packageName;

    @Inject
    public DisableRemoveAgentFeature(final Context context, final SettingsStorage settingsStorage, final ApplicationPolicy applicationPolicy,
                                     final Logger logger) {
        super(settingsStorage, DISABLE_REMOVE_AGENT, logger);
        Assert.notNull(applicationPolicy, "applicationPolicy parameter can't be null.");
        this.applicationPolicy = applicationPolicy;
        this.packageName = context.getPackageName();
    }

    @Override
    public boolean getFeatureState() {
        return !applicationPolicy.getApplicationUninstallationEnabled(packageName);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableRemoveAgentFeature][setFeatureState] new state: %s", newState);
        if (newState) {
            applicationPolicy.setApplicationUninstallationDisabled(packageName);
        } else {
            applicationPolicy.setApplicationUninstallationEnabled(packageName);
        }
    }

    @Override
    public String getName() {
        return DISABLE_REMOVE_AGENT;
    }
}
