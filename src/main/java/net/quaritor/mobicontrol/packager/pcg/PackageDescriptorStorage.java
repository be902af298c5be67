/*
 * Persists package descriptors as rows of the SQLite "packages" table, which it reaches through
 * the injected DatabaseHelper. Writes turn a descriptor into ContentValues, and reads rebuild
 * descriptors from a Cursor with fromCursor. save inserts a new row and writes the SQLite row id
 * back into the descriptor. update and delete target that id and treat any affected-row count
 * other than one as a storage failure. The query methods select rows by name or by state command
 * string. As a message listener it empties the table when the agent wipe destination arrives,
 * which is the same thing clearAll does.
 */
package net.quaritor.mobicontrol.packager.pcg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.storage.StorageRuntimeException;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.jetbrains.annotations.NotNull;

/**
 * The subscription covers only the agent wipe destination, and receive checks the destination
 * again before acting on it.
 */
@SubscribeTo(destinations = "net.quaritor.mobicontrol.agentWipe")
public class PackageDescriptorStorage implements MessageListener {
    private final DatabaseHelper databaseHelper;

    @Inject
    public PackageDescriptorStorage(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * A null id means the descriptor has never been stored, so it is inserted; otherwise the
     * existing row with that id is rewritten.
     */
    public void saveOrUpdate(PackageDescriptor packageDescriptor) {
        if (packageDescriptor.getId() == null) {
            save(packageDescriptor);
        } else {
            update(packageDescriptor);
        }
    }

    public void save(PackageDescriptor packageDescriptor) {
        if (packageDescriptor == null) {
            throw new IllegalArgumentException("Passed descriptor can't be null.");
        }

        if (packageDescriptor.getId() != null) {
            throw new IllegalArgumentException("Descriptor can't have assigned id value. Use update method instead.");
        }

        // The id is null here, so toContentValues leaves out _id and SQLite assigns the key.
        ContentValues values = toContentValues(packageDescriptor);
        SQLiteDatabase db = getDb();
        // insert returns -1 on failure and otherwise returns the new row id.
        long result = db.insert("packages", null, values);
        if (result == -1) {
            throw new StorageRuntimeException("Failed to add new package descriptor row.");
        }

        // Storing the row id makes later saveOrUpdate calls route to update instead of inserting a
        // second row for the same descriptor.
        packageDescriptor.setId(result);
    }

    public void update(PackageDescriptor packageDescriptor) {
        if (packageDescriptor == null) {
            throw new IllegalArgumentException("Passed descriptor can't be null.");
        }

        if (packageDescriptor.getId() == null) {
            throw new IllegalArgumentException("Descriptor should have assigned id value. Use save method instead.");
        }

        ContentValues values = toContentValues(packageDescriptor);
        SQLiteDatabase db = getDb();
        int result = db.update("packages",
                values,
                "_id=" + packageDescriptor.getId(),
                null);

        // A count of 0, such as when no row carries this id, is reported as a storage failure.
        if (result != 1) {
            throw new StorageRuntimeException("Unexpected affected rows count after update. Expected 1, but was " + result);
        }
    }

    public void delete(PackageDescriptor packageDescriptor) {
        if (packageDescriptor == null) {
            throw new IllegalArgumentException("Passed descriptor can't be null.");
        }

        if (packageDescriptor.getId() == null) {
            throw new IllegalArgumentException("Descriptor should have assigned id value. Use save method instead.");
        }

        SQLiteDatabase db = getDb();
        int deletedRecords = db.delete("packages",
                "_id = " + packageDescriptor.getId(),
                null);

        if (deletedRecords != 1) {
            throw new StorageRuntimeException("Unexpected affected rows count after delete. Expected 1, but was " + deletedRecords);
        }

        // Clearing the id lets the same object pass the checks in save and be stored again as a
        // new row.
        packageDescriptor.setId(null);
    }

    public PackageDescriptor findByName(String packageName) {
        SQLiteDatabase database = getDb();
        PackageDescriptor packageDescriptor;

        Cursor cursor = database.query("packages",
                PackageDescriptorTable.COLUMNS,
                "name = ?",
                new String[]{ packageName },
                null,
                null,
                null);

        // Names are treated as unique: no match yields null, more than one match throws, and
        // exactly one match is mapped.
        if (cursor.getCount() == 0) {
            packageDescriptor = null;
        } else if (cursor.getCount() > 1) {
            int count = cursor.getCount();
            // The cursor is closed before throwing because the shared close below is skipped on
            // this path.
            cursor.close();
            throw new StorageRuntimeException("More than one package were returned. Count: " + count);
        } else {
            cursor.moveToFirst();
            packageDescriptor = fromCursor(cursor);
        }

        cursor.close();

        return packageDescriptor;
    }

    @NotNull
    public List<PackageDescriptor> findInstalled() {
        SQLiteDatabase database = getDb();
        Cursor cursor = database.query("packages",
                PackageDescriptorTable.COLUMNS,
                "state = ?",
                new String[]{ PackageState.Installed.getCommand() },
                null,
                null,
                null);

        List<PackageDescriptor> packageDescriptors = fromCursorAsList(cursor);
        cursor.close();

        return packageDescriptors;
    }

    /**
     * Walks every row from the first and maps each one; an empty cursor gives an empty list. The
     * caller owns the cursor and closes it.
     */
    static List<PackageDescriptor> fromCursorAsList(Cursor cursor) {
        final ArrayList<PackageDescriptor> packageDescriptors = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                packageDescriptors.add(fromCursor(cursor));
                cursor.moveToNext();
            }

        }

        return packageDescriptors;
    }

    /**
     * Reads columns by name at the cursor's current row, so the caller must position the cursor
     * first. noUninstall is stored as an integer, and any positive value maps to true.
     */
    static PackageDescriptor fromCursor(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String command = cursor.getString(cursor.getColumnIndex("state"));
        PackageState state = PackageState.fromCommandString(command);
        String version = cursor.getString(cursor.getColumnIndex("version"));
        Long date = cursor.getLong(cursor.getColumnIndex("installDate"));
        String packageId = cursor.getString(cursor.getColumnIndex("packageId"));
        int dsStatus = cursor.getInt(cursor.getColumnIndex("ds_status"));
        int useUTC = cursor.getInt(cursor.getColumnIndex("use_utc"));
        boolean noUninstall = cursor.getInt(cursor.getColumnIndex("noUninstall")) > 0;

        return new PackageDescriptor(id, name, state, version, date, packageId, dsStatus, useUTC, noUninstall);
    }

    private SQLiteDatabase getDb() {
        return databaseHelper.getDatabase();
    }

    /**
     * _id is put only for descriptors that are already stored, so inserts leave key assignment to
     * SQLite. The state is stored as its command string, which is the value every state query
     * compares against.
     */
    private static ContentValues toContentValues(PackageDescriptor packageDescriptor) {
        ContentValues values = new ContentValues();

        if (packageDescriptor.getId() != null) {
            values.put("_id", packageDescriptor.getId());
        }

        values.put("name", packageDescriptor.getName());
        values.put("state", packageDescriptor.getState().getCommand());
        values.put("version", packageDescriptor.getVersion());
        values.put("installDate", packageDescriptor.getInstallDate());
        values.put("packageId", packageDescriptor.getPackageId());
        values.put("ds_status", packageDescriptor.getDsStatus());
        values.put("use_utc", packageDescriptor.getUseUTC());
        values.put("noUninstall", packageDescriptor.noUninstall());

        return values;
    }

    /**
     * Runs at most two count queries, and the uninstall query is skipped when pending installs
     * exist.
     */
    public boolean hasPendingPackages() {
        return hasPackagesPendingInstall() || hasPackagesPendingUninstall();
    }

    private boolean hasPackagesPendingInstall() {
        return getPackageCountByState(PackageState.PendingInstall) > 0;
    }

    private boolean hasPackagesPendingUninstall() {
        return getPackageCountByState(PackageState.PendingUninstall) > 0;
    }

    /**
     * count() returns a single row, and the 0 fallback covers a cursor with no first row. The
     * finally block closes the cursor even if getInt throws.
     */
    private int getPackageCountByState(PackageState state) {
        SQLiteDatabase database = getDb();
        Cursor cursor = database
                .rawQuery("select count(_id) from packages where state = ?",
                        new String[]{ state.getCommand() });

        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Gets all DB packages items with report pending or downloaded states.
     *
     * @return list of {@link PackageDescriptor} with Downloaded, InstalledReportPending, UninstalledReportPending states
     */
    public List<PackageDescriptor> getAllReportPending() {
        SQLiteDatabase database = getDb();
        // A null column list selects every column, and fromCursor then reads the columns it needs
        // by name.
        Cursor cursor = database.query("packages",
                null,
                "state in (?,?,?)",
                new String[]{ PackageState.InstalledReportPending.getCommand(),
                        PackageState.UninstalledReportPending.getCommand(),
                        PackageState.Downloaded.getCommand()
                },
                null,
                null,
                null);
        try {
            return fromCursorAsList(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // A null where clause deletes every row, so a wipe leaves no descriptors behind.
        if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {
            final SQLiteDatabase database = getDb();
            database.delete("packages", null, null);
        }
    }

    /**
     * Gets all pending install/un-install DB packages items.
     *
     * @return list of {@link PackageDescriptor} with PendingInstall, PendingUninstall status
     */
    public List<PackageDescriptor> getAllPendingPackages() {
        SQLiteDatabase database = getDb();
        // Returns the rows themselves for both pending states in one query, whereas
        // hasPendingPackages only counts them.
        Cursor cursor = database.query("packages",
                null,
                "state in (?,?)",
                new String[]{
                        PackageState.PendingInstall.getCommand(),
                        PackageState.PendingUninstall.getCommand()
                },
                null,
                null,
                null);

        try {
            return fromCursorAsList(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Clears all records.
     */
    public void clearAll() {
        // Same full-table delete as the wipe handler, but callable directly without a bus message.
        databaseHelper.getDatabase().delete("packages", null, null);
    }
}
