package net.quaritor.mobicontrol.device;

/**
 * Erases the device's data through the device administrator.
 */
public class DevicePolicyBasedDeviceWipeManager implements DeviceWipeManager {
}
