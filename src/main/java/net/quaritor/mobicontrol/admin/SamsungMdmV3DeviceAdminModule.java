/*
 * Samsung variant of the device-admin module, under the same id as the generic one and limited by
 * the same MDM, platform and vendor annotations as the lifecycle module. On top of the base
 * bindings, it binds the @Admin receiver to SamsungMdmV2DeviceAdmin and the administration manager
 * to SamsungMdmV3AdministrationManager, both as singletons.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Module that enables the device admin components for Samsung devices with API 11 and above.
 */
@CompatibleMdm({ Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4 })
@CompatiblePlatform(min = 11)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("device-admin")
public class SamsungMdmV3DeviceAdminModule extends BaseDeviceAdminModule {
    @Override
    protected void configure() {
        super.configure();
        // The V2 receiver is used here, with its feature-dependent handling of disable requests.
        bind(BroadcastReceiver.class)
                .annotatedWith(Admin.class)
                .to(SamsungMdmV2DeviceAdmin.class)
                .in(Singleton.class);
        bind(DeviceAdministrationManager.class)
                .to(SamsungMdmV3AdministrationManager.class)
                .in(Singleton.class);
    }

}
