package net.quaritor.mobicontrol.packager;

/**
 * Installs packages and reports their state to the deployment server.
 */
public interface PackageInstaller {
    /**
     * Sends the states of the packages to the server once no package is being installed or
     * uninstalled any more.
     */
    void reportPackagesStatusToDsWhenAllDone();
}
