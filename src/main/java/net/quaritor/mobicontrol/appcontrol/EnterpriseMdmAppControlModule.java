package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationProcessStatsManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.EnterpriseApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.PackageSizeInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.PackageSizeInfoManagerProvider;
import net.quaritor.mobicontrol.appcontrol.application.ActivityManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.application.PackageManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.command.BaseUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Application control on a device whose platform key signed the agent: silent installs and
 * uninstalls through the platform package manager, and the running applications with their CPU,
 * memory and package sizes.
 */
@Id("app-control")
@VendorOrPlatformSignatureRequired
public class EnterpriseMdmAppControlModule extends BaseMdmAppControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(ApplicationManager.class).to(PlusMdmApplicationManager.class).in(Singleton.class);
        bind(BaseProgramControlProcessor.class).annotatedWith(Whitelist.class).to(EnterpriseWhiteListProcessor.class).in(Singleton.class);
        bind(PackageManagerAdapter.class).in(Singleton.class);
        bind(ActivityManagerAdapter.class).in(Singleton.class);
        bind(ApplicationInfoHelper.class).in(Singleton.class);
        bind(ApplicationProcessStatsManager.class).in(Singleton.class);
        bind(PackageSizeInfoManager.class).toProvider(PackageSizeInfoManagerProvider.class).in(Singleton.class);
        bind(ApplicationInfoManager.class).to(EnterpriseApplicationInfoManager.class).in(Singleton.class);

        getScriptCommandBinder().addBinding(MdmInstallCommand.NAME).to(MdmInstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(BaseUninstallCommand.NAME).to(MdmUninstallCommand.class).in(Singleton.class);
    }
}
