package net.quaritor.mobicontrol.device;

/**
 * Device-wide actions.
 */
public interface DeviceManager {
    void lockScreen();
}
