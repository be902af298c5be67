package net.quaritor.mobicontrol.advsettings;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Advanced settings. Nothing in the agent injects an advanced-settings type yet, so it binds nothing.
 */
@Id("advsettings")
public class AdvancedSettingsModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
