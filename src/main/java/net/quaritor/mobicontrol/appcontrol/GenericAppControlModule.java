package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.AppControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.BaseUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.GenericUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.InstallCommand;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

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
        bind(GenericProgramControlProcessor.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(AppControl.class).to(GenericProgramControlProcessor.class);

        getScriptCommandBinder().addBinding(AppControlCommand.NAME).to(AppControlCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(InstallCommand.NAME).to(InstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(BaseUninstallCommand.NAME).to(GenericUninstallCommand.class).in(Singleton.class);
    }
}
