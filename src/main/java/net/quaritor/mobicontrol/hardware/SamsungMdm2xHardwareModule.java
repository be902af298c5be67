package net.quaritor.mobicontrol.hardware;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * On Samsung MDM 2 and later the serial number joins the IMEI with the serial of the enterprise
 * SDK's device inventory, which the Samsung core module binds.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("hardware")
public class SamsungMdm2xHardwareModule extends GenericHardwareModule {
    @Override
    protected void bindHardwareInfo() {
        bind(HardwareInfo.class).to(SamsungMdm2xHardwareInfo.class).in(Singleton.class);
    }
}
