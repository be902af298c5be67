package net.quaritor.mobicontrol.featurecontrol.legacy;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_ROAMING_PUSH}: while on, push messages while roaming is not allowed on the device (Samsung enterprise SDK).
 */
public class LegacyRoamingPushDeviceControlFeature extends BooleanBaseFeature {
    public static final String DISABLE_ROAMING_PUSH = "DisableRoamingPush";

    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public LegacyRoamingPushDeviceControlFeature(final SettingsStorage settingsStorage, final EnterpriseDeviceManager enterpriseDeviceManager, final Logger logger) {
        super(settingsStorage, DISABLE_ROAMING_PUSH, logger);
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public boolean getFeatureState() {
        return !enterpriseDeviceManager.getRoamingPolicy().isRoamingPushEnabled();
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[LegacyRoamingPushDeviceControlFeature][setFeatureState] new state: %s", newState);
        enterpriseDeviceManager.getRoamingPolicy().setRoamingPush(!newState);
    }

    @Override
    public String getName() {
        return DISABLE_ROAMING_PUSH;
    }
}
