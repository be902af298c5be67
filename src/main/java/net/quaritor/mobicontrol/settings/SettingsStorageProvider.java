/*
 * Guice provider that builds a new DatabaseSettingsStorage on each get and wraps it in a
 * TrackingDeviceStorage carrying the logger, so callers receive the wrapper rather than the
 * database storage directly.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.aop.TrackingDeviceStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;

public class SettingsStorageProvider implements Provider<SettingsStorage> {

    private final Logger logger;
    private final DatabaseHelper databaseHelper;

    @Inject
    public SettingsStorageProvider(final DatabaseHelper databaseHelper, final Logger logger) {
        this.logger = logger;

        // Null checks run at construction, so a missing dependency fails before any storage is
        // built.
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");

        this.databaseHelper = databaseHelper;
    }

    @Override
    public SettingsStorage get() {
        DatabaseSettingsStorage databaseSettingsStorage = new DatabaseSettingsStorage(databaseHelper);

        return new TrackingDeviceStorage(databaseSettingsStorage, logger);
    }
}
