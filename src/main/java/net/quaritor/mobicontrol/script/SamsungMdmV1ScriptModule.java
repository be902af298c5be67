/*
 * Builds the script command table for Samsung devices under the same "script" id as the enterprise
 * module. It starts from BaseScriptModule rather than GenericScriptModule and adds eight singleton
 * bindings. Compared with the enterprise table it adds the apply and devadmin commands and has no
 * list_volumes or format_volume.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.admin.DisableDeviceAdmin;
import net.quaritor.mobicontrol.api.ResetFailedRcDetectionFlagCommand;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.appcontrol.command.AgentUninstallCommand;
import net.quaritor.mobicontrol.device.security.command.KeyStoreCommand;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.command.ApplyCommand;
import net.quaritor.mobicontrol.script.command.ChangeLocaleCommand;
import net.quaritor.mobicontrol.script.command.WriteSecureSettingsCommand;
import net.quaritor.mobicontrol.settingscontrol.WatchSettingsCommand;

@CompatibleVendor(Vendor.SAMSUNG)
@Id("script")
public class SamsungMdmV1ScriptModule extends BaseScriptModule {

    @Override
    protected void configureCommands(MapBinder<String, ScriptCommand> mapBinder) {
        // BaseScriptModule's commands are registered first, into the same MapBinder. Any name
        // bound below must differ from those, or the duplicate key fails injector creation.
        super.configureCommands(mapBinder);

        mapBinder.addBinding(ApplyCommand.NAME).to(ApplyCommand.class).in(Singleton.class);
        // The script keyword "devadmin" is handled by DisableDeviceAdmin. Like every binding here,
        // it is one singleton instance shared by all script lines.
        mapBinder.addBinding("devadmin").to(DisableDeviceAdmin.class).in(Singleton.class);
        mapBinder.addBinding("_resetfailedrcdetectionflag").to(ResetFailedRcDetectionFlagCommand.class).in(Singleton.class);
        mapBinder.addBinding("uninstall_agent").to(AgentUninstallCommand.class).in(Singleton.class);
        mapBinder.addBinding(ChangeLocaleCommand.NAME).to(ChangeLocaleCommand.class).in(Singleton.class);
        mapBinder.addBinding("writesecuresetting").to(WriteSecureSettingsCommand.class).in(Singleton.class);
        mapBinder.addBinding("watchsettings").to(WatchSettingsCommand.class).in(Singleton.class);
        mapBinder.addBinding("__keystore").to(KeyStoreCommand.class).in(Singleton.class);
    }
}
