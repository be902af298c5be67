/*
 * Guice module for the device admin lifecycle on Samsung devices. The annotations limit it to the
 * listed Samsung MDM versions, platform 11 or later, and the Samsung vendor. It binds the
 * lifecycle listener as a singleton, binds the scheduled executor its delayed enable uses, and
 * binds MdmDeviceAdministrationManager to the Samsung V3 implementation as a singleton.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Guice module for the device admin lifecycle on Samsung devices with API 11 and above.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatiblePlatform(min = 11)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("device-admin-lifecycle")
public class SamsungMdmV3DeviceAdminLifecycleModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
        // toInstance shares the one executor created when configure runs with every injection of
        // this type, and its single thread runs scheduled tasks one after another.
        bind(ScheduledExecutorService.class).toInstance(Executors.newSingleThreadScheduledExecutor());
        bind(MdmDeviceAdministrationManager.class).to(SamsungMdmV3DeviceAdministrationManager.class).in(Singleton.class);
    }
}
