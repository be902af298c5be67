package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Device-wide actions through the device administrator.
 */
public class EnterpriseDeviceManager implements DeviceManager {
    private final DevicePolicyManager devicePolicyManager;
    private final Logger logger;

    @Inject
    public EnterpriseDeviceManager(final DevicePolicyManager devicePolicyManager, final Logger logger) {
        this.devicePolicyManager = devicePolicyManager;
        this.logger = logger;
    }

    @Override
    public void lockScreen() {
        logger.debug("[EnterpriseDeviceManager][lockScreen] locking the screen");
        devicePolicyManager.lockNow();
    }
}
