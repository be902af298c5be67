package net.quaritor.mobicontrol.featurecontrol;

/**
 * The device feature manager of the device's MDM; each feature-control module binds the one of
 * its MDM version.
 */
public interface DeviceFeatureManager {
}
