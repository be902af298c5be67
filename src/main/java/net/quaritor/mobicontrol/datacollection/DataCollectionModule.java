package net.quaritor.mobicontrol.datacollection;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Data collection. Nothing in the agent injects a data-collection type yet, so it binds nothing.
 */
@Id("datacollection")
public class DataCollectionModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
