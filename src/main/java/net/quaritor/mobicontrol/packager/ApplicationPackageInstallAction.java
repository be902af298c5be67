package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;

/**
 * Installs a package file into internal memory through the application manager of the device,
 * then reports the package states.
 */
public class ApplicationPackageInstallAction implements InstallationAction {
    private final ApplicationManager applicationManager;
    private final PackageDescriptorStorage packageDescriptorStorage;
    private final PackageInstaller packageInstaller;
    private final Logger logger;

    @Inject
    public ApplicationPackageInstallAction(final ApplicationManager applicationManager,
                                           final PackageDescriptorStorage packageDescriptorStorage,
                                           final PackageInstaller packageInstaller, final Logger logger) {
        this.applicationManager = applicationManager;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.packageInstaller = packageInstaller;
        this.logger = logger;
    }

    @Override
    public void execute(final PackageDescriptor packageDescriptor, final String pathToPackage) {
        final int result = applicationManager.installApplication(pathToPackage, StorageType.INTERNAL_MEMORY);
        if (result == 0) {
            logger.info("[ApplicationPackageInstallAction][execute] package %s installed from %s", packageDescriptor.getName(), pathToPackage);
            packageDescriptor.markAsInstalled();
        } else {
            logger.error("[ApplicationPackageInstallAction][execute] package %s failed to install from %s: %s", packageDescriptor.getName(), pathToPackage, result);
        }
        packageDescriptor.setDsStatus(result);
        packageDescriptorStorage.update(packageDescriptor);
        packageInstaller.reportPackagesStatusToDsWhenAllDone();
    }
}
