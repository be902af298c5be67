package net.quaritor.mobicontrol.featurecontrol.legacy;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyException;
import net.quaritor.mobicontrol.featurecontrol.policies.DeviceFeaturePolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A device control feature kept by a device feature policy: while the feature is on, the policy
 * disables its device function.
 */
public abstract class BaseLegacyDeviceControlFeature extends BooleanBaseFeature {
    private final DeviceFeaturePolicy policy;

    protected BaseLegacyDeviceControlFeature(final SettingsStorage settingsStorage, final String key, final DeviceFeaturePolicy policy,
                                             final Logger logger) {
        super(settingsStorage, key, logger);
        Assert.notNull(policy, "policy parameter can't be null.");
        this.policy = policy;
    }

    @Override
    public boolean getFeatureState() {
        return !policy.isFeatureEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) throws FeatureException {
        getLogger().debug("[%s][setFeatureState] new state: %s", getName(), newState);
        try {
            policy.setFeatureEnabled(!newState);
        } catch (final DeviceFeaturePolicyException e) {
            throw new FeatureException(e);
        }
    }
}
