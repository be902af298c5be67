package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * Device admin lifecycle for devices without a vendor MDM, from API 11: the user is asked to
 * activate the admin.
 */
@CompatiblePlatform(min = 11)
@Id("device-admin-lifecycle")
public class Plus30DeviceAdminLifecycleModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceAdminLifecycleListener.class).in(Singleton.class);
    }
}
