package net.quaritor.mobicontrol.tnc;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Terms and conditions: one storage, so its locked agent-state accessors guard one state, one
 * manager and its notification, and the listener that shows pending terms.
 */
@Id("tnc")
public class TcModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(TcStorage.class).in(Singleton.class);
        bind(TcNotificationManager.class).in(Singleton.class);
        bind(TcManager.class).in(Singleton.class);
        bind(TcLifecycleListener.class).in(Singleton.class);
    }
}
