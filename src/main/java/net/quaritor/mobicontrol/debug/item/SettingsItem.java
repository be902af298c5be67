package net.quaritor.mobicontrol.debug.item;

import java.io.PrintWriter;
import java.util.TreeSet;

import net.quaritor.Version;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;

/**
 * The agent version and every settings value, one "section.key=value" line each.
 */
public class SettingsItem extends TextReportItem {
    public static final String FILE_NAME = "settings.txt";

    private final SettingsStorage settingsStorage;
    private final Version version;

    public SettingsItem(final Logger logger, final SettingsStorage settingsStorage, final String reportsFolder,
            final Version version) {
        super(logger, reportsFolder, FILE_NAME);
        this.settingsStorage = settingsStorage;
        this.version = version;
    }

    @Override
    protected void write(final PrintWriter writer) {
        writer.println(String.format("Version=%s", version));
        for (SettingsStorageSection section : settingsStorage.getAllSections()) {
            for (String key : new TreeSet<String>(section.keySet())) {
                writer.println(String.format("%s.%s=%s", section.getName(), key,
                        section.get(key).getString().orNull()));
            }
        }
    }
}
