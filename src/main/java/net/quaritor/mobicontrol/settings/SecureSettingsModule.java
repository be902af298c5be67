package net.quaritor.mobicontrol.settings;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SettingsObserverProvider;

/**
 * Writing and watching the platform's system and secure settings.
 */
@Id("secure-settings")
public class SecureSettingsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SecureSettingsManager.class).in(Singleton.class);
        bind(SettingsObserverProvider.class).in(Singleton.class);
    }
}
