package net.quaritor.mobicontrol.device;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * Android 3.x runs on tablets only.
 */
@CompatiblePlatform(min = 11, max = 13)
@Id("device-ui")
public class DeviceUi30Module extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceUiDetector.class).toInstance(new ConstantDeviceUiDetector(DeviceUiDetector.DeviceUi.Tablet));
    }
}
