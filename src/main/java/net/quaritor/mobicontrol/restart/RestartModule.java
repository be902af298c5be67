package net.quaritor.mobicontrol.restart;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Agent restart. Nothing in the agent injects a restart type yet, so it binds nothing.
 */
@Id("restart")
public class RestartModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
