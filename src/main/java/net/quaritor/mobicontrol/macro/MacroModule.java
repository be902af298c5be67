package net.quaritor.mobicontrol.macro;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Macro support. Nothing in the agent injects a macro type yet, so it binds nothing.
 */
@Id("macro")
public class MacroModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
