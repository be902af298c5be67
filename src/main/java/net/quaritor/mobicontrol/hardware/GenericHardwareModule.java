package net.quaritor.mobicontrol.hardware;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Hardware, network and telephony facts through the platform's own services. The telephony info
 * is one instance, because SignalStrengthReceiver writes the signal strength into the same
 * DefaultTelephonyInfo that TelephonyInfo users read.
 */
@Id("hardware")
public class GenericHardwareModule extends AbstractModule {
    @Override
    protected void configure() {
        bindHardwareInfo();
        bind(DefaultNetworkInfo.class).in(Singleton.class);
        bind(NetworkInfo.class).to(DefaultNetworkInfo.class);
        bind(DefaultTelephonyInfo.class).in(Singleton.class);
        bind(TelephonyInfo.class).to(DefaultTelephonyInfo.class);
    }

    protected void bindHardwareInfo() {
        bind(HardwareInfo.class).to(DefaultHardwareInfo.class).in(Singleton.class);
    }
}
