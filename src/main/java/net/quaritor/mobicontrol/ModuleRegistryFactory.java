/*
 * Builds the application's full list of module classes: create() makes a ModulesRegistry backed by
 * a new ModuleConfigurationReader, hands it one class literal per module in a fixed sequence, and
 * returns it. The class holds no state, so nothing carries between calls, and within one call the
 * only thing that matters between lines is the order of the add calls. Many features are
 * registered in several forms side by side: generic, vendor-specific and numbered variants.
 * Nothing in this file chooses among them. The two Samsung core modules shown with it carry
 * CompatibleMdm, CompatibleVendor and Id annotations of the kind such classes declare.
 */
package net.quaritor.mobicontrol;

import net.quaritor.mobicontrol.admin.GenericDeviceAdminModule;
import net.quaritor.mobicontrol.admin.Plus22DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.Plus30DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV2DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV2DeviceAdminModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV3DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV3DeviceAdminModule;
import net.quaritor.mobicontrol.advsettings.AdvancedSettingsModule;
import net.quaritor.mobicontrol.agent.AgentModule;
import net.quaritor.mobicontrol.apn.EnterpriseMdmApnModule;
import net.quaritor.mobicontrol.apn.SamsungMdmV1ApnModule;
import net.quaritor.mobicontrol.apn.SamsungMdmV2ApnModule;
import net.quaritor.mobicontrol.appcontrol.EnterpriseMdmAppControlModule;
import net.quaritor.mobicontrol.appcontrol.GenericAppControlModule;
import net.quaritor.mobicontrol.appcontrol.LgMdmAppControlModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV1AppControlModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV21AppControlModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV2AppControlModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV2AppControlModuleI717;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV3AppControlModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV3AppControlModuleI717;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistModule;
import net.quaritor.mobicontrol.auth.Enterprise30MdmAuthModule;
import net.quaritor.mobicontrol.auth.GenericAuthModule;
import net.quaritor.mobicontrol.auth.GenericPasswordQualityModule;
import net.quaritor.mobicontrol.auth.HoneywellMdmAuthModule;
import net.quaritor.mobicontrol.auth.PassCodeModule;
import net.quaritor.mobicontrol.auth.PasswordExpirationModule;
import net.quaritor.mobicontrol.auth.SamsungMdmV1AuthModule;
import net.quaritor.mobicontrol.auth.SamsungPasswordQualityModule;
import net.quaritor.mobicontrol.cert.GenericCertificateModule;
import net.quaritor.mobicontrol.cert.GenericPreIcsCertificateModule;
import net.quaritor.mobicontrol.cert.LgCertModule;
import net.quaritor.mobicontrol.cert.MotorolaCertificateModule;
import net.quaritor.mobicontrol.cert.SamsungMdmV2CertificateModule;
import net.quaritor.mobicontrol.cert.SamsungMdmV3CertificateModule;
import net.quaritor.mobicontrol.core.AndroidModule;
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
import net.quaritor.mobicontrol.device.MotorolaMdmDeviceModule;
import net.quaritor.mobicontrol.device.SamsungMdmV1DeviceModule;
import net.quaritor.mobicontrol.device.SamsungMdmV2DeviceModule;
import net.quaritor.mobicontrol.dialog.DialogModule;
import net.quaritor.mobicontrol.discovery.DiscoveryModule;
import net.quaritor.mobicontrol.encryption.Enterprise30MdmEncryptionModule;
import net.quaritor.mobicontrol.encryption.GenericEncryptionModule;
import net.quaritor.mobicontrol.encryption.Lg30MdmEncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV1EncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV2EncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdmV3EncryptionModule;
import net.quaritor.mobicontrol.enrollment.EnrollmentModule;
import net.quaritor.mobicontrol.exchange.GenericExchangeModule;
import net.quaritor.mobicontrol.exchange.LgExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV1ExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV211ExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV2ExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV3JellybeanExchangeModule;
import net.quaritor.mobicontrol.exchange.SamsungMdmV3SpecialExchangeModule;
import net.quaritor.mobicontrol.executor.ExecutorModule;
import net.quaritor.mobicontrol.featurecontrol.Casio22MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Casio23MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Casio30MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Casio40MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise22MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise23MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise30MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise40MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Generic42NotificationServiceModule;
import net.quaritor.mobicontrol.featurecontrol.GenericGpsFeatureModule;
import net.quaritor.mobicontrol.featurecontrol.GenericNotificationServiceModule;
import net.quaritor.mobicontrol.featurecontrol.Lg22MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Lg22MdmV2FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Lg23MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Lg23MdmV2FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Lg40MdmFeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.Lg40MdmV2FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungGpsFeatureModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV1FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV21FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV2FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV2FeatureControlModuleI717;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV3FeatureControlModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV3FeatureControlModuleI717;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdmV4FeatureControlModule;
import net.quaritor.mobicontrol.firewall.FirewallModule;
import net.quaritor.mobicontrol.geofence.GeofenceModule;
import net.quaritor.mobicontrol.hardware.GenericHardwareModule;
import net.quaritor.mobicontrol.hardware.MotorolaHardwareModule;
import net.quaritor.mobicontrol.hardware.SamsungMdm2xHardwareModule;
import net.quaritor.mobicontrol.identification.GenericDeviceInfoModule;
import net.quaritor.mobicontrol.labels.LabelsModule;
import net.quaritor.mobicontrol.lockdown.EnterpriseLockdownModule;
import net.quaritor.mobicontrol.lockdown.GenericLockdownModule;
import net.quaritor.mobicontrol.lockdown.Lenovo40LockdownModule;
import net.quaritor.mobicontrol.lockdown.LgLockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm2LockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm3LockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm4LockdownModule;
import net.quaritor.mobicontrol.macro.MacroModule;
import net.quaritor.mobicontrol.mdm.MotorolaMdmModule;
import net.quaritor.mobicontrol.mdm.SamsungMdmV1Module;
import net.quaritor.mobicontrol.mdm.SamsungMdmV2Module;
import net.quaritor.mobicontrol.messagebus.NotificationModule;
import net.quaritor.mobicontrol.module.ModuleConfigurationReader;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.multiuser.DefaultMultiUserModule;
import net.quaritor.mobicontrol.multiuser.JbMultiUserModule;
import net.quaritor.mobicontrol.outofcontact.OutOfContactPolicyModule;
import net.quaritor.mobicontrol.packager.EnterpriseMdmPackagerModule;
import net.quaritor.mobicontrol.packager.PcgModule;
import net.quaritor.mobicontrol.packager.SamsungMdmV1PackagerModule;
import net.quaritor.mobicontrol.phone.CallPolicyModule;
import net.quaritor.mobicontrol.policy.PendingActionModule;
import net.quaritor.mobicontrol.remotecontrol.ProcessStats22AdapterModule;
import net.quaritor.mobicontrol.remotecontrol.ProcessStats23AdapterModule;
import net.quaritor.mobicontrol.remotecontrol.ProcessStats40AdapterModule;
import net.quaritor.mobicontrol.restart.RestartModule;
import net.quaritor.mobicontrol.script.BaseDeviceManagementScriptModule;
import net.quaritor.mobicontrol.script.DownloadManagerModule;
import net.quaritor.mobicontrol.script.EnterpriseScriptModule;
import net.quaritor.mobicontrol.script.GenericScriptModule;
import net.quaritor.mobicontrol.script.SamsungMdmV1ScriptModule;
import net.quaritor.mobicontrol.sdcard.SdCardModule;
import net.quaritor.mobicontrol.service.ServiceControllerModule;
import net.quaritor.mobicontrol.settings.SecureSettingsModule;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.settings.SettingsModuleI717;
import net.quaritor.mobicontrol.shield.GenericShieldModule;
import net.quaritor.mobicontrol.shield.MdmShieldModule;
import net.quaritor.mobicontrol.snapshot.EnterpriseSnapshotModule;
import net.quaritor.mobicontrol.snapshot.GenericSnapshotModule;
import net.quaritor.mobicontrol.storage.Android30SQLiteOpenHelperModule;
import net.quaritor.mobicontrol.storage.MotorolaStorageModule;
import net.quaritor.mobicontrol.storage.StorageModule;
import net.quaritor.mobicontrol.storage.helper.DefaultSQLiteOpenHelperModule;
import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeModule;
import net.quaritor.mobicontrol.timesync.TimeSync22Module;
import net.quaritor.mobicontrol.timesync.TimeSync30Module;
import net.quaritor.mobicontrol.tnc.TcModule;
import net.quaritor.mobicontrol.ui.UiModule;
import net.quaritor.mobicontrol.vpn.LgMdmVpnModule;
import net.quaritor.mobicontrol.vpn.SamsungMdmV2VpnModule;
import net.quaritor.mobicontrol.webclips.WebClipModule;
import net.quaritor.mobicontrol.wifi.GenericWifiModule;
import net.quaritor.mobicontrol.wifi.LgWifiModule;
import net.quaritor.mobicontrol.wifi.SamsungWifiModule;
import net.quaritor.mobicontrol.wifi.WifiProxyModule;
import net.quaritor.ssl.GenericSslModule;

/**
 * Factory for {@link net.quaritor.mobicontrol.module.ModulesRegistry}
 */
public final class ModuleRegistryFactory {

    /**
     * Private and empty so the class cannot be instantiated; the static create() is its only entry
     * point.
     */
    private ModuleRegistryFactory() {
    }

    /**
     * @return a modules registry with all known modules added, in registration order
     */
    public static ModulesRegistry create() {
        // A new registry and a new reader are built on every call, with no caching, so two calls
        // return two independent registries. Callers that need one shared registry must keep the
        // first result.
        final ModulesRegistry registry = new ModulesRegistry(new ModuleConfigurationReader());

        // Registered first, ahead of the roughly alphabetical run that begins on the next line, so
        // it is the earliest class the registry receives. The factory passes class literals, not
        // instances, so it constructs no module itself and does not remove duplicates; a class
        // listed twice would reach add twice.
        registry.add(DatabaseUpgradeModule.class);
        registry.add(AdvancedSettingsModule.class);
        registry.add(AndroidModule.class);
        registry.add(BaseDeviceManagementScriptModule.class);
        registry.add(CallPolicyModule.class);
        // ContentLibraryModule has no import because Java resolves it in this same package,
        // net.quaritor.mobicontrol. The same holds for CasioCoreModule,
        // GenericCommunicationModule, LgCoreModule and the three SamsungCore modules, so moving
        // any of them to another package needs an import added here.
        registry.add(ContentLibraryModule.class);
        registry.add(DataCollectionModule.class);
        // DeviceUi22Module, DeviceUi30Module and DeviceUi40Module are all registered, in ascending
        // number. The same pattern of numbered siblings recurs with the Casio, Enterprise and LG
        // feature-control modules, the ProcessStats adapters, the TimeSync modules and the Plus
        // device-admin lifecycle modules, and this method adds every variant without picking one.
        registry.add(DeviceUi22Module.class);
        registry.add(DeviceUi30Module.class);
        registry.add(DeviceUi40Module.class);
        registry.add(DialogModule.class);
        registry.add(DiscoveryModule.class);
        registry.add(EnrollmentModule.class);
        // CasioCoreModule and the Casio device and feature-control modules form one block placed
        // after EnrollmentModule, which breaks the alphabetical run. A new Casio module fits
        // inside this block.
        registry.add(CasioCoreModule.class);
        registry.add(CasioMdmDeviceModule.class);
        registry.add(Casio22MdmFeatureControlModule.class);
        registry.add(Casio23MdmFeatureControlModule.class);
        registry.add(Casio30MdmFeatureControlModule.class);
        registry.add(Casio40MdmFeatureControlModule.class);
        // The Enterprise block runs from here to EnterpriseSnapshotModule and covers feature
        // control, auth, encryption, lockdown, APN, app control, device, packager, script and
        // snapshot. Generic or vendor classes for the same features are registered elsewhere in
        // the list, for example GenericLockdownModule, LgLockdownModule and
        // SamsungMdm2LockdownModule alongside EnterpriseLockdownModule.
        registry.add(Enterprise22MdmFeatureControlModule.class);
        registry.add(Enterprise23MdmFeatureControlModule.class);
        registry.add(Enterprise30MdmAuthModule.class);
        registry.add(Enterprise30MdmEncryptionModule.class);
        registry.add(Enterprise30MdmFeatureControlModule.class);
        registry.add(Enterprise40MdmFeatureControlModule.class);
        registry.add(EnterpriseLockdownModule.class);
        registry.add(EnterpriseMdmApnModule.class);
        registry.add(EnterpriseMdmAppControlModule.class);
        registry.add(EnterpriseMdmDeviceModule.class);
        registry.add(EnterpriseMdmPackagerModule.class);
        registry.add(EnterpriseScriptModule.class);
        registry.add(EnterpriseSnapshotModule.class);
        registry.add(ExecutorModule.class);
        // The Generic block runs to GenericWifiModule and is listed alphabetically. It holds two
        // certificate classes, GenericCertificateModule and GenericPreIcsCertificateModule, and
        // both are added, as are the vendor certificate modules registered later.
        registry.add(GenericAppControlModule.class);
        registry.add(GenericAuthModule.class);
        registry.add(GenericCertificateModule.class);
        registry.add(GenericCommunicationModule.class);
        registry.add(GenericDeviceAdminModule.class);
        registry.add(GenericDeviceInfoModule.class);
        registry.add(GenericDeviceModule.class);
        registry.add(GenericEncryptionModule.class);
        registry.add(GenericExchangeModule.class);
        registry.add(GenericGpsFeatureModule.class);
        registry.add(GenericHardwareModule.class);
        registry.add(GenericLockdownModule.class);
        registry.add(GenericPasswordQualityModule.class);
        registry.add(GenericPreIcsCertificateModule.class);
        registry.add(GenericScriptModule.class);
        registry.add(GenericShieldModule.class);
        registry.add(GenericSnapshotModule.class);
        registry.add(GenericWifiModule.class);
        registry.add(GeofenceModule.class);
        // LabelsModule sits ahead of HoneywellMdmAuthModule and Lenovo40LockdownModule, so the
        // list is only loosely alphabetical. When adding a module, choose its place by the entries
        // it should follow rather than by sorting the names.
        registry.add(LabelsModule.class);
        registry.add(HoneywellMdmAuthModule.class);
        registry.add(Lenovo40LockdownModule.class);
        // Every LG-specific class in this list sits in the block from here to LgWifiModule. Within
        // it, Lg30MdmEncryptionModule follows the Lg40 feature-control pair rather than the Lg22
        // ones.
        registry.add(Lg22MdmFeatureControlModule.class);
        registry.add(Lg22MdmV2FeatureControlModule.class);
        registry.add(Lg23MdmFeatureControlModule.class);
        registry.add(Lg23MdmV2FeatureControlModule.class);
        registry.add(Lg40MdmFeatureControlModule.class);
        registry.add(Lg40MdmV2FeatureControlModule.class);
        registry.add(Lg30MdmEncryptionModule.class);
        registry.add(LgCertModule.class);
        registry.add(LgCoreModule.class);
        registry.add(LgExchangeModule.class);
        registry.add(LgLockdownModule.class);
        registry.add(LgMdmAppControlModule.class);
        registry.add(LgMdmDeviceModule.class);
        registry.add(LgMdmVpnModule.class);
        registry.add(LgWifiModule.class);
        registry.add(MacroModule.class);
        registry.add(ManualBlacklistModule.class);
        registry.add(MdmShieldModule.class);
        // Every Motorola class in the list is in this block of five. MotorolaStorageModule comes
        // before MotorolaMdmModule, out of alphabetical order.
        registry.add(MotorolaCertificateModule.class);
        registry.add(MotorolaHardwareModule.class);
        registry.add(MotorolaMdmDeviceModule.class);
        registry.add(MotorolaStorageModule.class);
        registry.add(MotorolaMdmModule.class);
        registry.add(NotificationModule.class);
        registry.add(OutOfContactPolicyModule.class);
        registry.add(PasswordExpirationModule.class);
        registry.add(PcgModule.class);
        registry.add(PendingActionModule.class);
        registry.add(Plus22DeviceAdminLifecycleModule.class);
        registry.add(Plus30DeviceAdminLifecycleModule.class);
        // Three ProcessStats adapter variants are added in ascending number, matching the order
        // used for the DeviceUi and TimeSync variants.
        registry.add(ProcessStats22AdapterModule.class);
        registry.add(ProcessStats23AdapterModule.class);
        registry.add(ProcessStats40AdapterModule.class);
        registry.add(RestartModule.class);
        // Three Samsung core modules are registered. SamsungCoreMdmV2Module and
        // SamsungCoreMdmV4Module both carry @Id("samsung-core") and the SAMSUNG vendor. Their
        // CompatibleMdm sets share no value: MDM2, MDM21 and MDM3 for V2, MDM4 for V4. V4 extends
        // V2 to add one more binding.
        registry.add(SamsungCoreMdmV1Module.class);
        registry.add(SamsungCoreMdmV2Module.class);
        registry.add(SamsungCoreMdmV4Module.class);
        // The Samsung block runs from here to SamsungWifiModule and groups modules by MDM level,
        // V1 first, then V2, V21, V211, V3 and V4. The I717 variants are the exception and are
        // added at the end of the method.
        registry.add(SamsungGpsFeatureModule.class);
        registry.add(SamsungMdm2xHardwareModule.class);
        registry.add(SamsungMdm2LockdownModule.class);
        registry.add(SamsungMdm3LockdownModule.class);
        registry.add(SamsungMdm4LockdownModule.class);
        registry.add(SamsungMdmV1ApnModule.class);
        registry.add(SamsungMdmV1AppControlModule.class);
        registry.add(SamsungMdmV1AuthModule.class);
        registry.add(SamsungMdmV1DeviceModule.class);
        registry.add(SamsungMdmV1EncryptionModule.class);
        registry.add(SamsungMdmV1ExchangeModule.class);
        registry.add(SamsungMdmV1FeatureControlModule.class);
        registry.add(SamsungMdmV1Module.class);
        registry.add(SamsungMdmV1PackagerModule.class);
        registry.add(SamsungMdmV1ScriptModule.class);
        registry.add(SamsungMdmV211ExchangeModule.class);
        registry.add(SamsungMdmV21AppControlModule.class);
        registry.add(SamsungMdmV2ApnModule.class);
        registry.add(SamsungMdmV2AppControlModule.class);
        registry.add(SamsungMdmV2CertificateModule.class);
        registry.add(SamsungMdmV2DeviceAdminLifecycleModule.class);
        registry.add(SamsungMdmV2DeviceAdminModule.class);
        registry.add(SamsungMdmV2DeviceModule.class);
        registry.add(SamsungMdmV2EncryptionModule.class);
        registry.add(SamsungMdmV2ExchangeModule.class);
        registry.add(SamsungMdmV2FeatureControlModule.class);
        // SamsungMdmV21FeatureControlModule follows SamsungMdmV2FeatureControlModule, while
        // SamsungMdmV21AppControlModule sits before SamsungMdmV2ApnModule. Version order inside
        // the Samsung block is not uniform, so check neighbours before inserting.
        registry.add(SamsungMdmV21FeatureControlModule.class);
        registry.add(SamsungMdmV2Module.class);
        registry.add(SamsungMdmV2VpnModule.class);
        registry.add(SamsungMdmV3AppControlModule.class);
        registry.add(SamsungMdmV3CertificateModule.class);
        registry.add(SamsungMdmV3DeviceAdminLifecycleModule.class);
        registry.add(SamsungMdmV3DeviceAdminModule.class);
        registry.add(SamsungMdmV3EncryptionModule.class);
        // The special exchange variant is registered before the Jellybean one; both V3 exchange
        // modules are added.
        registry.add(SamsungMdmV3SpecialExchangeModule.class);
        registry.add(SamsungMdmV3JellybeanExchangeModule.class);
        registry.add(SamsungMdmV3FeatureControlModule.class);
        registry.add(SamsungMdmV4FeatureControlModule.class);
        registry.add(SamsungPasswordQualityModule.class);
        registry.add(SamsungWifiModule.class);
        registry.add(SdCardModule.class);
        registry.add(ServiceControllerModule.class);
        registry.add(SettingsModule.class);
        // GenericSslModule is the only class here imported from net.quaritor.ssl rather than from
        // under net.quaritor.mobicontrol. It is placed among the S entries by its simple name.
        registry.add(GenericSslModule.class);
        registry.add(StorageModule.class);
        registry.add(TcModule.class);
        registry.add(TimeSync22Module.class);
        registry.add(TimeSync30Module.class);
        // From UiModule onward the entries no longer follow the alphabet. A module appended at the
        // end of the method lands after the SQLite helper modules.
        registry.add(UiModule.class);
        registry.add(PassCodeModule.class);
        registry.add(WebClipModule.class);
        registry.add(AgentModule.class);
        registry.add(WifiProxyModule.class);
        registry.add(FirewallModule.class);
        registry.add(SecureSettingsModule.class);
        // The unnumbered generic notification service module is added before its numbered sibling,
        // and DefaultMultiUserModule likewise precedes JbMultiUserModule two lines below.
        registry.add(GenericNotificationServiceModule.class);
        registry.add(Generic42NotificationServiceModule.class);
        registry.add(DownloadManagerModule.class);
        registry.add(DefaultMultiUserModule.class);
        registry.add(JbMultiUserModule.class);
        // The I717 variants come last, each after its base class was registered earlier. The bases
        // are DeviceStartModule on this line, SettingsModule, and the Samsung V2 and V3
        // feature-control and app-control modules from the Samsung block. Both the base and the
        // I717 class are added in every case.
        registry.add(DeviceStartModule.class);
        registry.add(DeviceStartModuleI717.class);
        registry.add(SettingsModuleI717.class);
        registry.add(SamsungMdmV2FeatureControlModuleI717.class);
        registry.add(SamsungMdmV3FeatureControlModuleI717.class);
        registry.add(SamsungMdmV2AppControlModuleI717.class);
        registry.add(SamsungMdmV3AppControlModuleI717.class);
        // The two SQLite open-helper modules close the list, the numbered one before the default.
        // StorageModule and DatabaseUpgradeModule, also under the storage package, are registered
        // much earlier.
        registry.add(Android30SQLiteOpenHelperModule.class);
        registry.add(DefaultSQLiteOpenHelperModule.class);

        // Returned as is: after the last add the method does nothing further to the registry.
        return registry;
    }
}
