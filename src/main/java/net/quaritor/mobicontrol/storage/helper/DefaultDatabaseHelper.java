/*
 * Hands out one cached database that it gets from an injected open helper. open fetches the
 * writable database, which may trigger creation or upgrade. getDatabase returns the cached
 * database and fails until it is opened, and close releases it and clears the cache. The
 * constructor also reads the version already stored in the file on disk, so isUpgrade can tell
 * whether this start moves the file to another version. That read must happen before open, because
 * opening runs the upgrade and stores the new version.
 */
package net.quaritor.mobicontrol.storage.helper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.storage.StorageName;
import net.quaritor.mobicontrol.storage.StorageVersion;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class DefaultDatabaseHelper implements DatabaseHelper {

    private final Context context;
    private final String databaseName;
    private final Integer version;
    /**
     * The file's version as found at construction. For a file at version 6 while the current
     * version is 7, it holds 6 and isUpgrade returns true.
     */
    private final Integer oldVersion;

    @VisibleForTesting
    protected final CommonSQLiteOpenHelper sqLiteOpenHelper;

    /**
     * Null until open and again after close; guarded by this in getDatabase, open and close.
     */
    private SQLiteDatabase db;

    @Inject
    public DefaultDatabaseHelper(
            @NotNull Context context,
            @StorageName String databaseName,
            @StorageVersion Integer version,
            CommonSQLiteOpenHelper sqLiteOpenHelper) {
        this.context = context;
        this.databaseName = databaseName;
        this.version = version;
        // Read here rather than in open, because by then the upgrade would already have rewritten
        // the stored version.
        this.oldVersion = readStoredVersion(context.getDatabasePath(databaseName), version);
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    /**
     * The version of the database file before this start opens it. Without the file, or with one
     * that cannot be read, it is the current version: no upgrade.
     */
    private static Integer readStoredVersion(File databaseFile, Integer version) {
        // A fresh install has no file, so it counts as no upgrade even though creation will run
        // later.
        if (!databaseFile.exists()) {
            return version;
        }
        try {
            // Opened read-only so that probing the version neither creates nor changes the file.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                            // The open helper's own handler deals with a corrupt file when it opens it.
                        }
                    });
            try {
                return database.getVersion();
            } finally {
                database.close();
            }
        } catch (SQLiteException e) {
            return version;
        }
    }

    @Override
    public String getDatabasePath() {
        return context.getDatabasePath(databaseName).getAbsolutePath();
    }

    @Override
    public boolean isUpgrade() {
        // Both values are Integer, so equals compares values rather than boxed identity.
        return !version.equals(oldVersion);
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        Assert.state(db != null, "Database should be opened before accessing db instance.");

        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // This also replaces the cached instance, so a later getDatabase returns this readable
        // database.
        db = sqLiteOpenHelper.getReadableDatabase();
        return db;
    }

    @Override
    public synchronized void open() {
        db = sqLiteOpenHelper.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        sqLiteOpenHelper.close();
        // Clearing the cache makes getDatabase fail until open is called again.
        db = null;
    }
}
