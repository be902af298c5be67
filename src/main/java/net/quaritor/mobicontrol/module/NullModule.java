package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

/**
 * A module that binds nothing, for a choice that needs no bindings.
 */
public class NullModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
