package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.command.ExecuteShellCmd;
import net.quaritor.mobicontrol.command.PrivilegedCommandService;
import net.quaritor.mobicontrol.command.SetPersistencyCmd;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@Id("device")
@CompatibleVendor(Vendor.MOTOROLA)
public class MotorolaMdmDeviceModule extends BaseEnterpriseDeviceModule {

    @Override
    protected void configure() {
        super.configure();
        bind(DeviceManager.class).to(EnterpriseDeviceManager.class).in(Singleton.class);
        bind(DeviceWipeManager.class).to(DevicePolicyBasedDeviceWipeManager.class).in(Singleton.class);
        bind(PrivilegedCommandService.class).in(Singleton.class);
        bind(ImmortalityManager.class).in(Singleton.class);
        bind(ImmortalityListener.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("install_system_update")
                .to(MotoSystemUpdateCmd.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("mxxmlconfig")
                .to(InstallMdmXmlCmd.class).in(Singleton.class);

        // These two bindings use javax.inject.Singleton and the others use
        // com.google.inject.Singleton. Guice treats both as singleton scope.
        getScriptCommandBinder().addBinding("set_persistency")
                .to(SetPersistencyCmd.class).in(javax.inject.Singleton.class);

        getScriptCommandBinder().addBinding("execute_shell")
                .to(ExecuteShellCmd.class).in(javax.inject.Singleton.class);
    }
}
