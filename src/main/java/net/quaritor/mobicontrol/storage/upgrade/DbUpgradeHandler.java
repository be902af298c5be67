/*
 * Java-side work for one version step, run after that step's SQL script.
 */
package net.quaritor.mobicontrol.storage.upgrade;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpgradeHandler {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
