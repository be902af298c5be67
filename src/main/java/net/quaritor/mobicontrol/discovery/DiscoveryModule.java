package net.quaritor.mobicontrol.discovery;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Finds out whether this is the installer build and which agent is already installed.
 */
@Id("discovery")
public class DiscoveryModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DiscoveryManager.class).in(Singleton.class);
    }
}
