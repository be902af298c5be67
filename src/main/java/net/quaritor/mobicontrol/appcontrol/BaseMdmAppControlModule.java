/*
 * Guice feature module for app control. It binds program-control settings and the uninstallation
 * lock handler as singletons, and binds the blacklist processor under @Blacklist. It maps three
 * script keywords to singleton commands. The FeatureProcessor bound under @AppControl comes from
 * configureAppControl, which subclasses may override.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.AppControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.IdentifyActivityCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationCommand;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

public abstract class BaseMdmAppControlModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(ProgramControlSettings.class).in(Singleton.class);
        bind(UninstallationLockHandler.class).in(Singleton.class);
        // Hook point: subclasses can replace the @AppControl processor binding; the default uses
        // EnterpriseProgramControlProcessor.
        configureAppControl();

        bind(BaseProgramControlProcessor.class).annotatedWith(Blacklist.class)
                .to(BlackListProcessor.class).in(Singleton.class);

        // Script command names map to singleton command instances via the script command
        // multibinder.
        getScriptCommandBinder().addBinding("appcontrol").to(AppControlCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("wipeapplication").to(WipeApplicationCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("identify_activity").to(IdentifyActivityCommand.class).in(Singleton.class);
    }

    protected void configureAppControl() {
        bind(FeatureProcessor.class).annotatedWith(AppControl.class).to(EnterpriseProgramControlProcessor.class).in(Singleton.class);
    }
}
