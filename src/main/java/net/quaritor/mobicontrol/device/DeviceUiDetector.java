package net.quaritor.mobicontrol.device;

/**
 * Tells which kind of user interface the device has.
 */
public interface DeviceUiDetector {
    enum DeviceUi {
        Phone,
        Tablet
    }

    DeviceUi getDeviceUi();
}
