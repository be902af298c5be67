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
 * Module that enables the device admin components for Samsung devices below API 11.
 */
@CompatibleMdm({ Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4 })
@CompatiblePlatform(max = 10)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("device-admin")
public class SamsungMdmV2DeviceAdminModule extends BaseDeviceAdminModule {
    @Override
    protected void configure() {
        super.configure();
        bind(BroadcastReceiver.class)
                .annotatedWith(Admin.class)
                .to(SamsungMdmV2DeviceAdmin.class)
                .in(Singleton.class);
        bind(DeviceAdministrationManager.class)
                .to(DefaultAdministrationManager.class)
                .in(Singleton.class);
    }
}
