package net.quaritor.mobicontrol.featurecontrol.policies;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyException;

/**
 * A device function (camera, Bluetooth, Wi-Fi ...) that a policy allows or disables. The feature
 * flag is what the policy asks for; the control flag is whether the function is usable now.
 */
public interface DeviceFeaturePolicy {
    int getPolicyType();

    void setFeatureEnabled(boolean enable) throws DeviceFeaturePolicyException;

    boolean isFeatureEnabled();

    boolean isControlEnabled();

    void initSettings();
}
