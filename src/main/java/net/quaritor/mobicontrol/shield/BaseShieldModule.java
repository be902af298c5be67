/*
 * Guice module that wires the shared shield features: antivirus definitions, malware scanning,
 * antivirus handling, web filtering and quarantine. Each feature's parts are bound as singletons,
 * its processor is exposed as a FeatureProcessor under the feature's annotation, and its commands
 * and snapshot items are added to the keyed binders that FeatureModule supplies.
 * ApplicationHandler is not bound here; each subclass calls this configure first and then binds
 * it.
 */
package net.quaritor.mobicontrol.shield;

import com.google.inject.Singleton;
import com.obdator.engine.ScannerListener;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusApplyCommandHandler;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseActivator;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusManager;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusNotificationManager;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusProcessor;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationRestoreNotificationListener;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationAlertStorage;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationNotifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileAlertStorage;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileNotifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareNotificationListener;
import net.quaritor.mobicontrol.shield.definition.Definition;
import net.quaritor.mobicontrol.shield.definition.DefinitionApplyCommandHandler;
import net.quaritor.mobicontrol.shield.definition.DefinitionItem;
import net.quaritor.mobicontrol.shield.definition.DefinitionManager;
import net.quaritor.mobicontrol.shield.definition.DefinitionProcessor;
import net.quaritor.mobicontrol.shield.definition.DefinitionStorage;
import net.quaritor.mobicontrol.shield.definition.ForceDefinitionsUpdateCommand;
import net.quaritor.mobicontrol.shield.quarantine.Quarantine;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineApplyCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineClearCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineManager;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineProcessor;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineSnapshotItem;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineStorage;
import net.quaritor.mobicontrol.shield.scan.Scan;
import net.quaritor.mobicontrol.shield.scan.ScanApplyCommandHandler;
import net.quaritor.mobicontrol.shield.scan.ScanCommand;
import net.quaritor.mobicontrol.shield.scan.ScanItem;
import net.quaritor.mobicontrol.shield.scan.ScanManager;
import net.quaritor.mobicontrol.shield.scan.ScanManagerListener;
import net.quaritor.mobicontrol.shield.scan.ScanProcessor;
import net.quaritor.mobicontrol.shield.scan.ScanStorage;
import net.quaritor.mobicontrol.shield.webfilter.SecureWebAdapter;
import net.quaritor.mobicontrol.shield.webfilter.SecureWebLicenseActivator;
import net.quaritor.mobicontrol.shield.webfilter.SecureWebManager;
import net.quaritor.mobicontrol.shield.webfilter.Webfilter;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterApplyCommandHandler;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterConfigStorage;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterProcessor;

public abstract class BaseShieldModule extends FeatureModule {

  @Override
  protected void configure() {

    // Definitions group: storage, manager and processor each get one instance per injector.
    bind(DefinitionStorage.class).in(Singleton.class);
    bind(DefinitionManager.class).in(Singleton.class);
    bind(DefinitionProcessor.class).in(Singleton.class);
    // Since DefinitionProcessor is itself a singleton above, injecting it directly or as the
    // @Definition FeatureProcessor yields the same object; the annotation lets several
    // FeatureProcessor bindings coexist without clashing.
    bind(FeatureProcessor.class).annotatedWith(Definition.class).to(DefinitionProcessor.class).in(Singleton.class);

    // Apply-command handlers are keyed by each handler's NAME constant, script commands by the
    // literal word used in a script, such as "updatedefinitions", and snapshot items by their
    // section name.
    getApplyCommandBinder().addBinding(DefinitionApplyCommandHandler.NAME).to(DefinitionApplyCommandHandler.class).in(Singleton.class);
    getScriptCommandBinder().addBinding("updatedefinitions").to(ForceDefinitionsUpdateCommand.class).in(Singleton.class);
    getSnapshotItemBinder().addBinding("AntivirusDefinitions").to(DefinitionItem.class).in(Singleton.class);

    bind(ScanStorage.class).in(Singleton.class);
    bind(ScanManager.class).in(Singleton.class);
    // This is the one binding in the scan group given no scope of its own.
    bind(ScannerListener.class).to(ScanManagerListener.class);
    bind(ScanProcessor.class).in(Singleton.class);
    // Same pattern as definitions: the @Scan FeatureProcessor resolves to the ScanProcessor
    // singleton bound above.
    bind(FeatureProcessor.class).annotatedWith(Scan.class).to(ScanProcessor.class).in(Singleton.class);

    getApplyCommandBinder().addBinding(ScanApplyCommandHandler.NAME).to(ScanApplyCommandHandler.class).in(Singleton.class);
    // Scripts reach ScanCommand through the key "malwarescan".
    getScriptCommandBinder().addBinding("malwarescan").to(ScanCommand.class).in(Singleton.class);
    getSnapshotItemBinder().addBinding("Scan").to(ScanItem.class).in(Singleton.class);

    // LicenseActivator is bound twice, under @Antivirus here and @Webfilter below, so each feature
    // receives its own activator.
    bind(LicenseActivator.class).annotatedWith(Antivirus.class).to(AntivirusLicenseActivator.class).in(Singleton.class);
    bind(AntivirusConfigStorage.class).in(Singleton.class);

    bind(AntivirusManager.class).in(Singleton.class);
    // Code that injects FileHandler gets the single MalwareFileHandler instance.
    bind(FileHandler.class).to(MalwareFileHandler.class).in(Singleton.class);
    // Unlike definitions and scan, AntivirusProcessor has no separate binding here; the singleton
    // scope applies to the @Antivirus FeatureProcessor key.
    bind(FeatureProcessor.class).annotatedWith(Antivirus.class).to(AntivirusProcessor.class).in(Singleton.class);
    // Notification listeners, notifiers and the alert stores for malware applications and files
    // are singletons, so every component that injects one sees the same instance.
    bind(MalwareNotificationListener.class).in(Singleton.class);
    bind(ApplicationRestoreNotificationListener.class).in(Singleton.class);
    bind(AntivirusNotificationManager.class).in(Singleton.class);
    bind(MalwareApplicationNotifier.class).in(Singleton.class);
    bind(MalwareFileNotifier.class).in(Singleton.class);
    bind(MalwareApplicationAlertStorage.class).in(Singleton.class);
    bind(MalwareFileAlertStorage.class).in(Singleton.class);
    getApplyCommandBinder().addBinding(AntivirusApplyCommandHandler.NAME).to(AntivirusApplyCommandHandler.class).in(Singleton.class);

    // Web filter group; its processor is bound only under @Webfilter.
    bind(SecureWebAdapter.class).in(Singleton.class);
    bind(LicenseActivator.class).annotatedWith(Webfilter.class).to(SecureWebLicenseActivator.class).in(Singleton.class);
    bind(WebfilterConfigStorage.class).in(Singleton.class);
    bind(SecureWebManager.class).in(Singleton.class);
    bind(FeatureProcessor.class).annotatedWith(Webfilter.class).to(WebfilterProcessor.class).in(Singleton.class);
    getApplyCommandBinder().addBinding(WebfilterApplyCommandHandler.NAME).to(WebfilterApplyCommandHandler.class).in(Singleton.class);

    bind(QuarantineManager.class).in(Singleton.class);
    bind(QuarantineStorage.class).in(Singleton.class);
    bind(QuarantineProcessor.class).in(Singleton.class);
    // Quarantine repeats the definitions pattern, resolving to the QuarantineProcessor singleton
    // bound just above.
    bind(FeatureProcessor.class).annotatedWith(Quarantine.class)
            .to(QuarantineProcessor.class).in(Singleton.class);
    getApplyCommandBinder().addBinding(QuarantineApplyCommand.NAME).to(QuarantineApplyCommand.class).in(Singleton.class);
    // Scripts reach QuarantineClearCommand through the key "_qclr".
    getScriptCommandBinder().addBinding("_qclr").to(QuarantineClearCommand.class).in(Singleton.class);
    getSnapshotItemBinder().addBinding("Quarantine").to(QuarantineSnapshotItem.class).in(Singleton.class);



  }

}
