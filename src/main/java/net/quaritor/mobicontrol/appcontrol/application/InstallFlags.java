package net.quaritor.mobicontrol.appcontrol.application;

/**
 * How PackageManagerAdapter installs a package.
 */
public enum InstallFlags {
    INSTALL_INTERNAL,
    INSTALL_EXTERNAL,
    INSTALL_REPLACE_EXISTING
}
