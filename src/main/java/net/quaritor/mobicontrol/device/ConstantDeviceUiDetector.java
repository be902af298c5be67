package net.quaritor.mobicontrol.device;

/**
 * Reports the one kind of user interface that every device of a platform level has.
 */
public class ConstantDeviceUiDetector implements DeviceUiDetector {
    private final DeviceUi deviceUi;

    public ConstantDeviceUiDetector(final DeviceUi deviceUi) {
        this.deviceUi = deviceUi;
    }

    @Override
    public DeviceUi getDeviceUi() {
        return deviceUi;
    }
}
