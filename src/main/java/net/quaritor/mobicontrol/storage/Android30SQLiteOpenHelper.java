/*
 * Opens the injected database name at the injected schema version, using the injected corruption
 * handler, and hands schema creation and upgrades to DatabaseUpgradeHelper.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.helper.CommonSQLiteOpenHelper;
import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeHelper;

import org.jetbrains.annotations.NotNull;

public class Android30SQLiteOpenHelper extends SQLiteOpenHelper implements CommonSQLiteOpenHelper {

    private final DatabaseUpgradeHelper databaseUpgradeHelper;
    private int version;

    @Inject
    public Android30SQLiteOpenHelper(@NotNull Context context,
                                     @StorageName String databaseName,
                                     @StorageVersion Integer version,
                                     @NotNull DatabaseUpgradeHelper databaseUpgradeHelper,
                                     DatabaseErrorHandler databaseErrorHandler) {
        // A null factory makes SQLiteOpenHelper use the default cursor factory.
        super(context, databaseName, null, version, databaseErrorHandler);
        // Kept because the onCreate callback receives no version, and the upgrade helper needs the
        // target version to build a fresh schema.
        this.version = version;
        this.databaseUpgradeHelper = databaseUpgradeHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        databaseUpgradeHelper.onCreate(sqLiteDatabase, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Receives the stored and requested versions from SQLiteOpenHelper, for example 8 and 9
        // when the bound version rises to 9.
        databaseUpgradeHelper.onUpgrade(db, oldVersion, newVersion);
    }
}
