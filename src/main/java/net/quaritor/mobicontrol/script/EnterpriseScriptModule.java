/*
 * Builds the script command table for the "script" feature id, for modules marked with
 * VendorOrPlatformSignatureRequired. It takes every binding from GenericScriptModule and adds
 * eight more command names, each bound to a singleton handler, so one handler instance serves all
 * script lines that use its name.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.api.ResetFailedRcDetectionFlagCommand;
import net.quaritor.mobicontrol.appcontrol.command.AgentUninstallCommand;
import net.quaritor.mobicontrol.device.FormatVolumeCommand;
import net.quaritor.mobicontrol.device.ListVolumesCommand;
import net.quaritor.mobicontrol.device.security.command.KeyStoreCommand;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;
import net.quaritor.mobicontrol.script.command.ChangeLocaleCommand;
import net.quaritor.mobicontrol.script.command.WriteSecureSettingsCommand;
import net.quaritor.mobicontrol.settingscontrol.WatchSettingsCommand;

@Id("script")
@VendorOrPlatformSignatureRequired
public class EnterpriseScriptModule extends GenericScriptModule {

    @Override
    protected void configureCommands(MapBinder<String, ScriptCommand> mapBinder) {
        // The parent's bindings go into the same MapBinder first. Reusing a name the parent
        // already bound would give a duplicate key, which Guice rejects when the injector is built
        // unless duplicates are permitted.
        super.configureCommands(mapBinder);

        // Keys are all lowercase, which matches the form ScriptCommandDescriptor gives a command
        // name.
        mapBinder.addBinding("_resetfailedrcdetectionflag").to(ResetFailedRcDetectionFlagCommand.class).in(Singleton.class);
        mapBinder.addBinding("uninstall_agent").to(AgentUninstallCommand.class).in(Singleton.class);
        mapBinder.addBinding("list_volumes").to(ListVolumesCommand.class).in(Singleton.class);
        mapBinder.addBinding("format_volume").to(FormatVolumeCommand.class).in(Singleton.class);
        // The key comes from the command's own NAME constant, so the script keyword is defined
        // once, next to the class that handles it.
        mapBinder.addBinding(ChangeLocaleCommand.NAME).to(ChangeLocaleCommand.class).in(Singleton.class);
        mapBinder.addBinding("writesecuresetting").to(WriteSecureSettingsCommand.class).in(Singleton.class);
        mapBinder.addBinding("watchsettings").to(WatchSettingsCommand.class).in(Singleton.class);
        mapBinder.addBinding("__keystore").to(KeyStoreCommand.class).in(Singleton.class);
    }
}
