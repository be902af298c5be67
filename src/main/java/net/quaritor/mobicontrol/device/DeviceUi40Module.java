package net.quaritor.mobicontrol.device;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * From Android 4.0 on phones and tablets share the platform, so the screen tells them apart.
 */
@CompatiblePlatform(min = 14)
@Id("device-ui")
public class DeviceUi40Module extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceUiDetector.class).to(ScreenSizeDeviceUiDetector.class).in(Singleton.class);
    }
}
