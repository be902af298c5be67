package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.android.mdm.facade.EnterpriseDeviceManager;
import net.quaritor.mobicontrol.android.mdm.facade.EnterpriseDeviceManagerV2;
import net.quaritor.mobicontrol.android.mdm.facade.SamsungEnterpriseDeviceManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.appcontrol.command.BaseUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;

/**
 * Guice bindings shared by the Samsung MDM app control modules: the MDM facade over the device's
 * enterprise device manager (bound by the Samsung core module), and silent installs and uninstalls
 * through the application policy.
 */
public abstract class BaseSamsungMdmAppControlModule extends BaseMdmAppControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(SamsungEnterpriseDeviceManager.class).in(Singleton.class);
        bind(EnterpriseDeviceManager.class).to(SamsungEnterpriseDeviceManager.class);
        bind(EnterpriseDeviceManagerV2.class).to(SamsungEnterpriseDeviceManager.class);
        bind(ApplicationInfoHelper.class).in(Singleton.class);

        getScriptCommandBinder().addBinding(MdmInstallCommand.NAME).to(MdmInstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(BaseUninstallCommand.NAME).to(MdmUninstallCommand.class).in(Singleton.class);
    }
}
