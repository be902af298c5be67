package net.quaritor.mobicontrol.service;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.BroadcastReceiver.BootCompleteReceiver;
import net.quaritor.mobicontrol.BroadcastReceiver.DelayedBroadcastReceiver;
import net.quaritor.mobicontrol.module.Id;

/**
 * Starts the agent service: the bus listener for service commands, and the receivers whose
 * broadcasts the broadcast service hands on, by class name; a receiver keeps its state between
 * broadcasts, so each is one instance.
 */
@Id("service-controller")
public class ServiceControllerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ServiceCommandListener.class).in(Singleton.class);
        final MapBinder<String, DelayedBroadcastReceiver> receivers =
                MapBinder.newMapBinder(binder(), String.class, DelayedBroadcastReceiver.class);
        receivers.addBinding(BootCompleteReceiver.class.getName()).to(BootCompleteReceiver.class).in(Singleton.class);
    }
}
