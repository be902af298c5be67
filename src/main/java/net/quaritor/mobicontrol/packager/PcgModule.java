package net.quaritor.mobicontrol.packager;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;

/**
 * Packages sent by the server: the package manager and the package table (both listen for the
 * agent wipe), the status report, and the install and uninstall actions of the package installer
 * service, which go through the device's application manager.
 */
@Id("packager")
public class PcgModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SotiPackageManager.class).to(DefaultSotiPackageManager.class).in(Singleton.class);
        bind(PackageDescriptorStorage.class).in(Singleton.class);
        bind(PackageInstaller.class).to(PackageStatusReporter.class).in(Singleton.class);
        bind(InstallationAction.class).annotatedWith(Installer.class).to(ApplicationPackageInstallAction.class).in(Singleton.class);
        bind(InstallationAction.class).annotatedWith(Uninstaller.class).to(ApplicationPackageUninstallAction.class).in(Singleton.class);
    }
}
