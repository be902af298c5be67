package net.quaritor.mobicontrol.messagebus;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * The message bus that carries the agent's notifications between its parts.
 */
@Id("notification")
public class NotificationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MessageBus.class).in(Singleton.class);
    }
}
