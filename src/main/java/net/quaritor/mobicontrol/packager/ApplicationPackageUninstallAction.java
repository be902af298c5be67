package net.quaritor.mobicontrol.packager;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;
import net.quaritor.mobicontrol.util.Environment;

/**
 * Uninstalls the application of a package, named by the package file kept in the agent's package
 * folder, through the application manager of the device, then reports the package states.
 */
public class ApplicationPackageUninstallAction implements InstallationAction {
    private final Context context;
    private final ApplicationManager applicationManager;
    private final PackageDescriptorStorage packageDescriptorStorage;
    private final PackageInstaller packageInstaller;
    private final Environment environment;
    private final Logger logger;

    @Inject
    public ApplicationPackageUninstallAction(final Context context, final ApplicationManager applicationManager,
                                             final PackageDescriptorStorage packageDescriptorStorage,
                                             final PackageInstaller packageInstaller, final Environment environment,
                                             final Logger logger) {
        this.context = context;
        this.applicationManager = applicationManager;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.packageInstaller = packageInstaller;
        this.environment = environment;
        this.logger = logger;
    }

    @Override
    public void execute(final PackageDescriptor packageDescriptor, final String pathToPackage) {
        final ApkManifestReader manifestReader = new ApkManifestReader(context,
                environment.getAppDataPkgFolder() + packageDescriptor.getName());
        int result = 0;
        if (manifestReader.isParsedSuccessfully()) {
            result = applicationManager.uninstallApplication(manifestReader.getPackageName());
        } else {
            logger.warn("[ApplicationPackageUninstallAction][execute] no package file for %s, only its record is dropped", packageDescriptor.getName());
        }
        if (result == 0) {
            packageDescriptor.markAsUninstalled();
        } else {
            logger.error("[ApplicationPackageUninstallAction][execute] package %s failed to uninstall: %s", packageDescriptor.getName(), result);
        }
        packageDescriptor.setDsStatus(result);
        packageDescriptorStorage.update(packageDescriptor);
        packageInstaller.reportPackagesStatusToDsWhenAllDone();
    }
}
