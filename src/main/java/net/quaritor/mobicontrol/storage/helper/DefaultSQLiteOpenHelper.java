/*
 * A platform SQLiteOpenHelper that hands all schema work to a DatabaseUpgradeHelper built from the
 * same name and context. A new file gets the name_create.sql asset, then every step from version 1
 * up to the current one, then fixtures. An existing older file gets only the steps from its stored
 * version. The platform calls these callbacks the first time a readable or writable database is
 * requested.
 */
package net.quaritor.mobicontrol.storage.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StorageName;
import net.quaritor.mobicontrol.storage.StorageVersion;
import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeHelper;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgrade;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgradeHandler;

import org.jetbrains.annotations.NotNull;

public class DefaultSQLiteOpenHelper extends SQLiteOpenHelper implements CommonSQLiteOpenHelper {

    private final String databaseName;
    private final int version;
    private final Logger logger;
    private final DatabaseUpgradeHelper databaseUpgradeHelper;

    @Inject
    public DefaultSQLiteOpenHelper(@NotNull Context context, @StorageName String databaseName, @StorageVersion Integer version,
                                   @NotNull Logger logger, @NotNull Map<DbUpgrade, DbUpgradeHandler> upgradeHandlers) {
        // No cursor factory is given. The version passed here is what the platform compares with
        // the file to decide whether to create, upgrade, or do nothing.
        super(context, databaseName, null, version);

        this.databaseName = databaseName;
        this.version = version;
        this.logger = logger;

        this.databaseUpgradeHelper = new DatabaseUpgradeHelper(logger, upgradeHandlers, databaseName, context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Create databases
        logger.info("New Database has been created");
        // For the database name "x", this reads the asset "x_create.sql".
        databaseUpgradeHelper.executeMigrationScript(sqLiteDatabase, databaseName + "_create.sql");
        // Call upgrade to run all fixtures
        databaseUpgradeHelper.onUpgrade(sqLiteDatabase, 1, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        databaseUpgradeHelper.onUpgrade(db, oldVersion, newVersion);
    }
}
