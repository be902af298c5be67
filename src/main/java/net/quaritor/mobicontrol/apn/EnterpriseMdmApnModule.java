package net.quaritor.mobicontrol.apn;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Access point names through the telephony provider, for platform-signed agents.
 */
@VendorOrPlatformSignatureRequired
@Id("apn")
public class EnterpriseMdmApnModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(ApnSettingsStorage.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(Apn.class).to(EnterpriseMdmApnProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApnApplyCommandHandler.NAME).to(ApnApplyCommandHandler.class).in(Singleton.class);
    }
}
