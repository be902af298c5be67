package net.quaritor.mobicontrol.webclips;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Web clips. Nothing in the agent injects a web-clip type yet, so it binds nothing.
 */
@Id("webclips")
public class WebClipModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
