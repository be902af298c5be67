package net.quaritor.mobicontrol.android.mdm.facade;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

/**
 * The agent's view of the device's Samsung enterprise device manager: it hands out one
 * application policy over the device's own.
 */
public class SamsungEnterpriseDeviceManager implements EnterpriseDeviceManagerV2 {
    private final ApplicationPolicyV2 applicationPolicy;

    @Inject
    public SamsungEnterpriseDeviceManager(final android.app.enterprise.EnterpriseDeviceManager enterpriseDeviceManager) {
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        applicationPolicy = new SamsungApplicationPolicy(enterpriseDeviceManager.getApplicationPolicy());
    }

    @Override
    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }
}
