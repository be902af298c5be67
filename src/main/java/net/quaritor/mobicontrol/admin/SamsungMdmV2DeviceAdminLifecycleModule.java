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
 * Guice module for the device admin lifecycle on Samsung devices below API 11, where Samsung MDM 2
 * activates the admin.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatiblePlatform(max = 10)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("device-admin-lifecycle")
public class SamsungMdmV2DeviceAdminLifecycleModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
        bind(ScheduledExecutorService.class).toInstance(Executors.newSingleThreadScheduledExecutor());
        bind(MdmDeviceAdministrationManager.class).to(SamsungMdmV2DeviceAdministrationManager.class).in(Singleton.class);
    }
}
