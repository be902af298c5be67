package net.quaritor.mobicontrol.labels;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Labels (categories) come with the content library records and the catalog entries themselves;
 * nothing in the agent injects a labels type, so the module binds nothing.
 */
@Id("labels")
public class LabelsModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
