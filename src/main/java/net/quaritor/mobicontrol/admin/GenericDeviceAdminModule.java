/*
 * Guice module for the generic device admin. On top of the base module's bindings, it binds the
 * @Admin-qualified broadcast receiver to DeviceAdmin and the administration manager to
 * DefaultAdministrationManager, both as singletons.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Module that binds the generic device admin components.
 */
@Id("device-admin")
public class GenericDeviceAdminModule extends BaseDeviceAdminModule {
    @Override
    protected void configure() {
        super.configure();
        bind(BroadcastReceiver.class).annotatedWith(Admin.class).to(DeviceAdmin.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(DefaultAdministrationManager.class).in(Singleton.class);
    }
}
