/*
 * A handler that does nothing for any step, so binding it leaves only that step's SQL script.
 */
package net.quaritor.mobicontrol.storage.upgrade;

import android.database.sqlite.SQLiteDatabase;

public class DbUpgradeHandlerStub implements DbUpgradeHandler {
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
