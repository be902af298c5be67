package net.quaritor.mobicontrol.firewall;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Firewall support. Nothing in the agent injects a firewall type yet, so it binds nothing.
 */
@Id("firewall")
public class FirewallModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
