package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;

/**
 * Bindings of every device module: device-wide actions go through the device administrator.
 */
public abstract class BaseDeviceModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(DeviceManager.class).to(EnterpriseDeviceManager.class).in(Singleton.class);
    }
}
