package net.quaritor.mobicontrol.packager.pcg;

/**
 * Where a package stands on the device. The command string is the form kept in the packages
 * table.
 */
public enum PackageState {
    Downloaded("downloaded"),
    PendingInstall("pending_install"),
    PendingUninstall("pending_uninstall"),
    Installed("installed"),
    InstalledReportPending("installed_report_pending"),
    UninstalledReportPending("uninstalled_report_pending");

    private final String command;

    PackageState(final String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * @throws IllegalArgumentException for a string that names no state.
     */
    public static PackageState fromCommandString(final String command) {
        for (final PackageState state : values()) {
            if (state.command.equalsIgnoreCase(command)) {
                return state;
            }
        }
        throw new IllegalArgumentException("Unknown package state: " + command);
    }
}
