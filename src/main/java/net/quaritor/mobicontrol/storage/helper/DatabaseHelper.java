package net.quaritor.mobicontrol.storage.helper;

import android.database.sqlite.SQLiteDatabase;

/**
 * DatabaseHelper defines common methods to used by all mobicontrol databases.
 */
public interface DatabaseHelper {

    /**
     * Gets the {@link SQLiteDatabase} instance managed by this helper.
     * Fails if the database wasn't opened yet.
     *
     * @return SQLiteDatabase instance.
     */
    SQLiteDatabase getDatabase();

    /**
     *  Create and update db if required.
     */
    void open();

    /**
     * Closes managed database.
     */
    void close();

    /**
     * Gets a readable database.
     * @return {@link SQLiteDatabase}
     */
    SQLiteDatabase getReadableDatabase();

    /**
     * Can be called before {@link #open()}
     * @return {@link String}
     */
    String getDatabasePath();

    /**
     * @return true if database was updated
     */
    boolean isUpgrade();
}
