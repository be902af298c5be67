/*
 * Guice module with the shared storage defaults: database name "settings", schema version 9, and
 * singleton bindings for the database helper, the backup manager and the upgrade helper.
 */
package net.quaritor.mobicontrol.storage;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.storage.helper.DefaultDatabaseHelper;
import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeHelper;

public class BaseStorageModule extends AbstractModule {

    @Override
    protected void configure() {

        // default database name
        bind(String.class).annotatedWith(StorageName.class).toInstance("settings");

        // default database version
        bind(Integer.class).annotatedWith(StorageVersion.class).toInstance(9);

        bind(DatabaseHelper.class).to(DefaultDatabaseHelper.class).in(Singleton.class);

        // Bound to itself, so the concrete class is injected directly, with one instance for the
        // whole injector.
        bind(DatabaseBackupManager.class).in(Singleton.class);

        bind(DatabaseUpgradeHelper.class).in(Singleton.class);
    }
}
