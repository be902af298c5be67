package net.quaritor.mobicontrol.device;

/**
 * Erases the device's data.
 */
public interface DeviceWipeManager {
}
