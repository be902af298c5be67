/*
 * A narrow view of an SQLite open helper: database access, closing, and the create and upgrade
 * callbacks, so implementations can be swapped through injection.
 */
package net.quaritor.mobicontrol.storage.helper;

import android.database.sqlite.SQLiteDatabase;

public interface CommonSQLiteOpenHelper {

    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();

    void close();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
