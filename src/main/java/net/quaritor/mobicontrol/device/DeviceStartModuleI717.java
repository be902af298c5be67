package net.quaritor.mobicontrol.device;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.BroadcastReceiver.StartServiceDelayProvider;
import net.quaritor.mobicontrol.BroadcastReceiver.StartServiceDelayProviderI717;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleModel;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The annotations restrict this module to platform levels 14 through 15, model SGH_I717 and vendor
 * SAMSUNG. It binds that model's own start-delay provider under the shared "device-start" id.
 */
@CompatiblePlatform(min = 14, max = 15)
@CompatibleModel(Model.SGH_I717)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("device-start")
public class DeviceStartModuleI717 extends AbstractModule {
    @Override
    protected void configure() {
        bind(StartServiceDelayProvider.class).to(StartServiceDelayProviderI717.class).in(Singleton.class);
    }
}
