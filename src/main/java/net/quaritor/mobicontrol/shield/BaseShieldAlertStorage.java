/*
 * Base for alert stores kept in one SQLite table, pending_malware_alerts, where alert_type tells
 * rows apart and bundle holds the alert's extra data. Subclasses implement store, getAlerts and
 * delete, reach the database through getDatabase, and read rows with query plus a Mapper that
 * turns the current cursor row into an object.
 */
package net.quaritor.mobicontrol.shield;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

public abstract class BaseShieldAlertStorage<T extends ShieldAlert> {

    protected static final String TABLE = "pending_malware_alerts";

    protected static final String FIELD_TYPE = "alert_type";

    protected static final String FIELD_EXTRAS = "bundle";

    private final Context context;

    private final DatabaseHelper databaseHelper;

    private final Logger logger;

    protected BaseShieldAlertStorage(final DatabaseHelper databaseHelper,
                                     final Logger logger,
                                     final Context context) {
        this.databaseHelper = databaseHelper;
        this.logger = logger;
        this.context = context;
    }

    /**
     * Runs a plain select with no grouping or ordering, so rows come back in whatever order the
     * database returns. A null cursor gives an empty list; otherwise the cursor is closed in
     * finally even if the mapper throws.
     */
    protected <T> List<T> query(final String[] fields,
                                final String selection,
                                final String[] selectionArgs,
                                final Mapper<T> mapper) {

        final SQLiteDatabase database = databaseHelper.getDatabase();

        List<T> result = new ArrayList<>();

        final Cursor cursor = database.query(
                TABLE,
                fields,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if (cursor != null) {
            try {

                while (cursor.moveToNext()) {
                    result.add(mapper.map(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public abstract void store(final T alert);

    public abstract List<T> getAlerts();

    public abstract void delete(final T alert);

    protected Logger getLogger() {
        return logger;
    }

    protected SQLiteDatabase getDatabase() {
        return databaseHelper.getDatabase();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * map is called once per row with the cursor already on that row, so it only has to read
     * columns.
     */
    public interface Mapper<T> {

        T map(final Cursor cursor);

    }

}
