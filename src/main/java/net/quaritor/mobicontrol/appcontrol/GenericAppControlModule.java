package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Application control on a device without management APIs: launches are blocked through the
 * polling blacklist, and installs and uninstalls go through the system screens.
 */
@Id("app-control")
public class GenericAppControlModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(ApplicationManager.class).to(GenericApplicationManager.class).in(Singleton.class);
        bind(ProgramControlSettings.class).in(Singleton.class);
    }
}
