package net.quaritor.mobicontrol.aop;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;

/**
 * Reports the device features (keys of the DeviceFeature section) that the device's feature set
 * does not support.
 */
public class DeviceFeatureControlUnsupportedFeatureReport extends UnsupportedFeatureReport {
    public DeviceFeatureControlUnsupportedFeatureReport() {
        super(BooleanBaseFeature.SECTION, "Device feature %s is not supported on this device");
    }
}
