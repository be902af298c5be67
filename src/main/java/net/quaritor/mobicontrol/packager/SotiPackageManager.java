package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;

/**
 * SOTI package manager interface.
 */
public interface SotiPackageManager {

    /**
     * Process the package. It updates a Package storage with the package descriptor and schedule package installation if
     * the file has been downloaded successfully.
     *
     * @param packageDescription descriptor of the package to be installed
     * @return error code. 0 if everything succeeded or other error.
     * @throws MobiControlException that may throw during processing of package
     */
    int processPackage(PackageDescriptor packageDescription) throws MobiControlException;

    /**
     * Main entry point to package installation.
     *
     * @param packageName      the name of the package.
     * @param installImmediate indicates if the package should be installed immediately.
     * @return error code
     * @throws MobiControlException if an error occurs during installing process
     */
    int install(String packageName, boolean installImmediate)  throws MobiControlException;

    /**
     * Uninstalls package.
     *
     * @param packageName the name of the package to be uninstalled.
     * @return error code. 0 if everything successful ,other otherwise
     * @throws MobiControlException if an error occurs during uninstalling process
     */
    int uninstallPackage(String packageName) throws MobiControlException;

    /**
     * Forces reinstalling
     * of packages.
     */
    void forceReinstallPackages();

    /**
     * Clears package records stored in the package storage.
     */
    void clearPackageRecords();
}
