package net.quaritor.mobicontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.List;

import net.quaritor.Version;
import net.quaritor.mobicontrol.agent.AgentModule;
import net.quaritor.mobicontrol.advsettings.AdvancedSettingsModule;
import net.quaritor.mobicontrol.admin.GenericDeviceAdminModule;
import net.quaritor.mobicontrol.admin.Plus22DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.Plus30DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.apn.EnterpriseMdmApnModule;
import net.quaritor.mobicontrol.appcontrol.EnterpriseMdmAppControlModule;
import net.quaritor.mobicontrol.appcontrol.GenericAppControlModule;
import net.quaritor.mobicontrol.shield.GenericShieldModule;
import net.quaritor.mobicontrol.shield.MdmShieldModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistModule;
import net.quaritor.mobicontrol.auth.Enterprise30MdmAuthModule;
import net.quaritor.mobicontrol.auth.GenericAuthModule;
import net.quaritor.mobicontrol.auth.GenericPasswordQualityModule;
import net.quaritor.mobicontrol.auth.HoneywellMdmAuthModule;
import net.quaritor.mobicontrol.auth.PassCodeModule;
import net.quaritor.mobicontrol.auth.PasswordExpirationModule;
import net.quaritor.mobicontrol.auth.SamsungMdmV1AuthModule;
import net.quaritor.mobicontrol.auth.SamsungPasswordQualityModule;
import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;
import net.quaritor.mobicontrol.cert.GenericCertificateModule;
import net.quaritor.mobicontrol.cert.GenericPreIcsCertificateModule;
import net.quaritor.mobicontrol.cert.LgCertModule;
import net.quaritor.mobicontrol.cert.MotorolaCertificateModule;
import net.quaritor.mobicontrol.cert.SamsungMdmV2CertificateModule;
import net.quaritor.mobicontrol.cert.SamsungMdmV3CertificateModule;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.core.CoreModule;
import net.quaritor.mobicontrol.datacollection.DataCollectionModule;
import net.quaritor.mobicontrol.device.CasioMdmDeviceModule;
import net.quaritor.mobicontrol.device.DeviceStartModule;
import net.quaritor.mobicontrol.device.DeviceStartModuleI717;
import net.quaritor.mobicontrol.device.DeviceUi22Module;
import net.quaritor.mobicontrol.device.DeviceUi30Module;
import net.quaritor.mobicontrol.device.DeviceUi40Module;
import net.quaritor.mobicontrol.device.EnterpriseMdmDeviceModule;
import net.quaritor.mobicontrol.device.GenericDeviceModule;
import net.quaritor.mobicontrol.device.LgMdmDeviceModule;
import net.quaritor.mobicontrol.dialog.DialogModule;
import net.quaritor.mobicontrol.discovery.DiscoveryModule;
import net.quaritor.mobicontrol.encryption.Enterprise30MdmEncryptionModule;
import net.quaritor.mobicontrol.encryption.GenericEncryptionModule;
import net.quaritor.mobicontrol.encryption.Lg30MdmEncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV1EncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV2EncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV3EncryptionModule;
import net.quaritor.mobicontrol.device.MotorolaMdmDeviceModule;
import net.quaritor.mobicontrol.device.SamsungMdmV1DeviceModule;
import net.quaritor.mobicontrol.device.SamsungMdmV2DeviceModule;
import net.quaritor.mobicontrol.executor.ExecutorModule;
import net.quaritor.mobicontrol.geofence.GeofenceModule;
import net.quaritor.mobicontrol.exchange.GenericExchangeModule;
import net.quaritor.mobicontrol.exchange.LgExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV1ExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV211ExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV2ExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV3JellybeanExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV3SpecialExchangeModule;
import net.quaritor.mobicontrol.featurecontrol.Generic42NotificationServiceModule;
import net.quaritor.mobicontrol.featurecontrol.GenericNotificationServiceModule;
import net.quaritor.mobicontrol.featurecontrol.GenericGpsFeatureModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungGpsFeatureModule;
import net.quaritor.mobicontrol.firewall.FirewallModule;
import net.quaritor.mobicontrol.hardware.GenericHardwareModule;
import net.quaritor.mobicontrol.hardware.MotorolaHardwareModule;
import net.quaritor.mobicontrol.identification.GenericDeviceInfoModule;
import net.quaritor.mobicontrol.labels.LabelsModule;
import net.quaritor.mobicontrol.macro.MacroModule;
import net.quaritor.mobicontrol.mdm.MotorolaMdmModule;
import net.quaritor.mobicontrol.mdm.SamsungMdmV1Module;
import net.quaritor.mobicontrol.mdm.SamsungMdmV2Module;
import net.quaritor.mobicontrol.messagebus.NotificationModule;
import net.quaritor.mobicontrol.module.AbstractInjectorProvider;
import net.quaritor.mobicontrol.module.ModuleConfigurationReader;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.multiuser.DefaultMultiUserModule;
import net.quaritor.mobicontrol.multiuser.JbMultiUserModule;
import net.quaritor.mobicontrol.packager.EnterpriseMdmPackagerModule;
import net.quaritor.mobicontrol.packager.PcgModule;
import net.quaritor.mobicontrol.packager.SamsungMdmV1PackagerModule;
import net.quaritor.mobicontrol.policy.PendingActionModule;
import net.quaritor.mobicontrol.remotecontrol.ProcessStats22AdapterModule;
import net.quaritor.mobicontrol.remotecontrol.ProcessStats23AdapterModule;
import net.quaritor.mobicontrol.remotecontrol.ProcessStats40AdapterModule;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;
import net.quaritor.mobicontrol.restart.RestartModule;
import net.quaritor.mobicontrol.script.BaseDeviceManagementScriptModule;
import net.quaritor.mobicontrol.lockdown.EnterpriseLockdownModule;
import net.quaritor.mobicontrol.lockdown.GenericLockdownModule;
import net.quaritor.mobicontrol.lockdown.Lenovo40LockdownModule;
import net.quaritor.mobicontrol.lockdown.LgLockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm2LockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm3LockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm4LockdownModule;
import net.quaritor.mobicontrol.sdcard.SdCardModule;
import net.quaritor.mobicontrol.script.DownloadManagerModule;
import net.quaritor.mobicontrol.script.GenericScriptModule;
import net.quaritor.mobicontrol.service.ServiceControllerModule;
import net.quaritor.mobicontrol.script.SamsungMdmV1ScriptModule;
import net.quaritor.mobicontrol.settings.SecureSettingsModule;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.settings.SettingsModuleI717;
import net.quaritor.mobicontrol.snapshot.EnterpriseSnapshotModule;
import net.quaritor.mobicontrol.snapshot.GenericSnapshotModule;
import net.quaritor.mobicontrol.storage.Android30SQLiteOpenHelperModule;
import net.quaritor.mobicontrol.storage.MotorolaStorageModule;
import net.quaritor.mobicontrol.storage.StorageModule;
import net.quaritor.mobicontrol.storage.helper.DefaultSQLiteOpenHelperModule;
import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeModule;
import net.quaritor.mobicontrol.timesync.TimeSync22Module;
import net.quaritor.mobicontrol.timesync.TimeSync30Module;
import net.quaritor.mobicontrol.webclips.WebClipModule;
import net.quaritor.mobicontrol.wifi.GenericWifiModule;
import net.quaritor.mobicontrol.wifi.WifiProxyModule;
import net.quaritor.ssl.GenericSslModule;

import org.robolectric.RuntimeEnvironment;

/**
 * The agent's injector for tests, made the way the application makes it: the state wrapper starts
 * the bootstrapper over an injector provider, and the lifecycle startup messages have been sent
 * when it is handed out. Until the application class compiles, the provider registers the modules
 * that are in the build.
 */
public final class TestInjector {
    private TestInjector() {
    }

    public static ApplicationStateWrapper start() {
        final Context context = RuntimeEnvironment.getApplication();
        final ApplicationStateWrapper state = new ApplicationStateWrapper(context, InjectorBootstrapper.createDefault(),
                new Provider(context));
        state.onCreate();
        return state;
    }

    public static Injector create() {
        return start().getInjector();
    }

    private static class Provider extends AbstractInjectorProvider {
        Provider(final Context context) {
            super(context, "mobicontrol.log", "soti");
        }

        @Override
        protected RcModuleFactory createRcModuleFactory() {
            return new RcModuleFactory();
        }

        @Override
        protected ModulesRegistry createModulesRegistry() {
            final ModulesRegistry registry = new ModulesRegistry(new ModuleConfigurationReader());
            registry.add(DatabaseUpgradeModule.class);
            registry.add(AndroidModule.class);
            registry.add(DeviceStartModule.class);
            registry.add(DeviceStartModuleI717.class);
            registry.add(ExecutorModule.class);
            registry.add(Generic42NotificationServiceModule.class);
            registry.add(GenericNotificationServiceModule.class);
            registry.add(DefaultMultiUserModule.class);
            registry.add(JbMultiUserModule.class);
            registry.add(NotificationModule.class);
            registry.add(SecureSettingsModule.class);
            registry.add(SettingsModule.class);
            registry.add(SettingsModuleI717.class);
            registry.add(StorageModule.class);
            registry.add(MotorolaStorageModule.class);
            registry.add(Android30SQLiteOpenHelperModule.class);
            registry.add(DefaultSQLiteOpenHelperModule.class);
            registry.add(CasioCoreModule.class);
            registry.add(LgCoreModule.class);
            registry.add(DeviceUi22Module.class);
            registry.add(DeviceUi30Module.class);
            registry.add(DeviceUi40Module.class);
            registry.add(GenericDeviceInfoModule.class);
            registry.add(MotorolaMdmModule.class);
            registry.add(SamsungMdmV1Module.class);
            registry.add(SamsungMdmV2Module.class);
            registry.add(TimeSync22Module.class);
            registry.add(TimeSync30Module.class);
            registry.add(GenericHardwareModule.class);
            registry.add(MotorolaHardwareModule.class);
            registry.add(GenericDeviceModule.class);
            registry.add(LgMdmDeviceModule.class);
            registry.add(CasioMdmDeviceModule.class);
            registry.add(EnterpriseMdmDeviceModule.class);
            registry.add(MotorolaMdmDeviceModule.class);
            registry.add(SamsungMdmV1DeviceModule.class);
            registry.add(SamsungMdmV2DeviceModule.class);
            registry.add(BaseDeviceManagementScriptModule.class);
            registry.add(GenericScriptModule.class);
            registry.add(SamsungMdmV1ScriptModule.class);
            registry.add(DownloadManagerModule.class);
            registry.add(MacroModule.class);
            registry.add(PcgModule.class);
            registry.add(EnterpriseMdmPackagerModule.class);
            registry.add(SamsungMdmV1PackagerModule.class);
            registry.add(GenericPasswordQualityModule.class);
            registry.add(SamsungPasswordQualityModule.class);
            registry.add(PassCodeModule.class);
            registry.add(PendingActionModule.class);
            registry.add(GenericDeviceAdminModule.class);
            registry.add(Plus22DeviceAdminLifecycleModule.class);
            registry.add(Plus30DeviceAdminLifecycleModule.class);
            registry.add(GenericAuthModule.class);
            registry.add(Enterprise30MdmAuthModule.class);
            registry.add(HoneywellMdmAuthModule.class);
            registry.add(SamsungMdmV1AuthModule.class);
            registry.add(PasswordExpirationModule.class);
            registry.add(GenericEncryptionModule.class);
            registry.add(Enterprise30MdmEncryptionModule.class);
            registry.add(Lg30MdmEncryptionModule.class);
            registry.add(SamsungMdmV1EncryptionModule.class);
            registry.add(SamsungMdmV2EncryptionModule.class);
            registry.add(SamsungMdmV3EncryptionModule.class);
            registry.add(GenericWifiModule.class);
            registry.add(WifiProxyModule.class);
            registry.add(EnterpriseMdmApnModule.class);
            registry.add(GenericCertificateModule.class);
            registry.add(GenericPreIcsCertificateModule.class);
            registry.add(LgCertModule.class);
            registry.add(MotorolaCertificateModule.class);
            registry.add(SamsungMdmV2CertificateModule.class);
            registry.add(SamsungMdmV3CertificateModule.class);
            registry.add(GenericExchangeModule.class);
            registry.add(LgExchangeModule.class);
            registry.add(SamsungMdmV1ExchangeModule.class);
            registry.add(SamsungMdmV211ExchangeModule.class);
            registry.add(SamsungMdmV2ExchangeModule.class);
            registry.add(SamsungMdmV3JellybeanExchangeModule.class);
            registry.add(SamsungMdmV3SpecialExchangeModule.class);
            registry.add(EnterpriseSnapshotModule.class);
            registry.add(GenericSnapshotModule.class);
            registry.add(GenericSslModule.class);
            registry.add(GenericAppControlModule.class);
            registry.add(EnterpriseMdmAppControlModule.class);
            registry.add(ManualBlacklistModule.class);
            registry.add(ProcessStats22AdapterModule.class);
            registry.add(ProcessStats23AdapterModule.class);
            registry.add(ProcessStats40AdapterModule.class);
            registry.add(AgentModule.class);
            registry.add(RestartModule.class);
            registry.add(DataCollectionModule.class);
            registry.add(GeofenceModule.class);
            registry.add(AdvancedSettingsModule.class);
            registry.add(DialogModule.class);
            registry.add(WebClipModule.class);
            registry.add(GenericGpsFeatureModule.class);
            registry.add(SamsungGpsFeatureModule.class);
            registry.add(FirewallModule.class);
            registry.add(ContentLibraryModule.class);
            registry.add(DiscoveryModule.class);
            registry.add(LabelsModule.class);
            registry.add(SdCardModule.class);
            registry.add(GenericLockdownModule.class);
            registry.add(EnterpriseLockdownModule.class);
            registry.add(Lenovo40LockdownModule.class);
            registry.add(LgLockdownModule.class);
            registry.add(SamsungMdm2LockdownModule.class);
            registry.add(SamsungMdm3LockdownModule.class);
            registry.add(SamsungMdm4LockdownModule.class);
            registry.add(ServiceControllerModule.class);
            registry.add(GenericShieldModule.class);
            registry.add(MdmShieldModule.class);
            return registry;
        }

        @Override
        protected List<Module> createManagementModules(final AgentConfigurationManager agentConfigurationManager) {
            final List<Module> modules = super.createManagementModules(agentConfigurationManager);
            modules.add(new CoreModule(getContext(), new Handler(Looper.getMainLooper()), new Version(10049, 10, 0)));
            return modules;
        }
    }
}
