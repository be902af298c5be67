/*
 * Provider that returns a plain DatabaseSettingsStorage on each get, with no tracking wrapper and
 * no logger.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.jetbrains.annotations.NotNull;

public class SettingsStorageProviderI717 implements Provider<SettingsStorage>{

    private final DatabaseHelper databaseHelper;

    @Inject
    public SettingsStorageProviderI717(@NotNull final DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public SettingsStorage get() {
        // Each call builds a fresh instance over the same DatabaseHelper.
        return new DatabaseSettingsStorage(databaseHelper);
    }
}
