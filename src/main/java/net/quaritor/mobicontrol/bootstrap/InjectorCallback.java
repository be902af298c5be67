package net.quaritor.mobicontrol.bootstrap;

import com.google.inject.Injector;

/**
 * Called once the agent's injector exists.
 */
public interface InjectorCallback {
    void onInjector(Injector injector);
}
