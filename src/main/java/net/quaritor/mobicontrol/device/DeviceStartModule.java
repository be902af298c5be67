package net.quaritor.mobicontrol.device;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.BroadcastReceiver.StartServiceDelayProvider;
import net.quaritor.mobicontrol.BroadcastReceiver.StartServiceDelayProviderGeneral;
import net.quaritor.mobicontrol.module.Id;

/**
 * General StartServiceDelayProvider binding under id "device-start", the same id that
 * DeviceStartModuleI717 uses for its model-specific provider.
 */
@Id("device-start")
public class DeviceStartModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(StartServiceDelayProvider.class).to(StartServiceDelayProviderGeneral.class).in(Singleton.class);
    }
}
