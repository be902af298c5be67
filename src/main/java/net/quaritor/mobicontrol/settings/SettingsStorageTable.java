package net.quaritor.mobicontrol.settings;

/**
 * The settings table's columns.
 */
public final class SettingsStorageTable {
    public static final String[] COLUMNS = {"name", "value"};

    private SettingsStorageTable() {
    }
}
