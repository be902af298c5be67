package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.script.command.DisableUnenrollCommand;

/**
 * Base of the "script" modules: binds the script file executor and the commands of every variant
 * ("disable_unenroll"), and lets each variant add its own commands to the script command map.
 */
public abstract class BaseScriptModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(ScriptFileExecutor.class).annotatedWith(ScriptFile.class).to(ScriptFileExecutor.class).in(Singleton.class);
        configureCommands(getScriptCommandBinder());
    }

    /**
     * Variants add their commands here, after calling the parent's.
     */
    protected void configureCommands(final MapBinder<String, ScriptCommand> mapBinder) {
        mapBinder.addBinding("disable_unenroll").to(DisableUnenrollCommand.class).in(Singleton.class);
    }
}
