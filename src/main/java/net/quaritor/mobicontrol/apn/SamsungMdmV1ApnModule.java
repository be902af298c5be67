package net.quaritor.mobicontrol.apn;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Access point names through the APN policy of Samsung's enterprise SDK v1.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM1})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("apn")
public class SamsungMdmV1ApnModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(ApnSettingsStorage.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(Apn.class).to(SamsungMdmV1ApnProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApnApplyCommandHandler.NAME).to(ApnApplyCommandHandler.class).in(Singleton.class);
    }
}
