package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.command.ApplyCommand;

/**
 * Script commands for any device: "apply".
 */
@Id("script")
public class GenericScriptModule extends BaseScriptModule {

    @Override
    protected void configureCommands(final MapBinder<String, ScriptCommand> mapBinder) {
        super.configureCommands(mapBinder);
        mapBinder.addBinding(ApplyCommand.NAME).to(ApplyCommand.class).in(Singleton.class);
    }
}
