package net.quaritor.mobicontrol.device;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Android before 3.0 runs on phones only.
 */
@Id("device-ui")
public class DeviceUi22Module extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceUiDetector.class).toInstance(new ConstantDeviceUiDetector(DeviceUiDetector.DeviceUi.Phone));
    }
}
