package net.quaritor.mobicontrol.packager.pcg;

/**
 * The packages table of the settings database.
 */
public final class PackageDescriptorTable {
    public static final String[] COLUMNS = {
            "_id", "name", "state", "version", "installDate", "packageId", "ds_status", "use_utc", "noUninstall"
    };

    private PackageDescriptorTable() {
    }
}
