package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;

/**
 * Installs or uninstalls one package; bound once as {@link Installer} and once as
 * {@link Uninstaller}.
 */
public interface InstallationAction {
    void execute(PackageDescriptor packageDescriptor, String pathToPackage);
}
