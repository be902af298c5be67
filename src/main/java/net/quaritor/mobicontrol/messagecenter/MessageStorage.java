/*
 * Stores message center entries in the SQLite table "messages" and reads them back as
 * MessageEntryItem objects. Writes go through store, which fills in a random UUID id when the item
 * has none, and through the two delete methods. Every read passes through getItems, which queries
 * with an optional filter, orders rows by date newest first and turns each row into an item with
 * createFromCursor. The database comes from the injected DatabaseHelper on each call rather than
 * being held here.
 */
package net.quaritor.mobicontrol.messagecenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

/**
 * Column names are package-visible constants so that tests can query the same table and fields
 * directly.
 */
public class MessageStorage {
    @VisibleForTesting
    static final String TABLE = "messages";

    @VisibleForTesting
    static final String FIELD_TEXT = "text";

    @VisibleForTesting
    static final String FIELD_DATE = "date";

    @VisibleForTesting
    static final String FIELD_ID = "_id";

    @VisibleForTesting
    static final String FIELD_READ = "read";

    @VisibleForTesting
    static final String FIELD_TIMEOUT = "timeout";

    @VisibleForTesting
    static final String FIELD_TYPE = "msg_type";

    /**
     * Required and checked non-null in the constructor, so later calls never test it.
     */
    private final DatabaseHelper databaseHelper;

    @Inject
    public MessageStorage(final DatabaseHelper databaseHelper) {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
    }

    /**
     * Store message entry into the storage
     *
     * @param message
     *         message to be stored
     */
    public void store(final MessageEntryItem message) {
        final ContentValues cv = new ContentValues();

        cv.put(FIELD_TEXT, message.getText());
        // The date is kept as epoch milliseconds, for example a date at 1500000000000 ms is
        // written as that long and read back with new Date(long).
        cv.put(FIELD_DATE, message.getDate().getTime());
        // Read state is stored as an integer: true becomes 1 and false becomes 0.
        cv.put(FIELD_READ, message.isRead() ? 1 : 0);
        cv.put(FIELD_TIMEOUT, message.getTimeout());
        cv.put(FIELD_TYPE, message.getType());

        // The new id is set on the caller's item itself, so after store returns the caller can use
        // message.getId() to fetch or delete the row.
        if (TextUtils.isEmpty(message.getId())) {
            message.setId(UUID.randomUUID().toString());
        }
        cv.put(FIELD_ID, message.getId());

        // replace inserts a row or, when it clashes with an existing row's unique key, overwrites
        // that row, so storing an item again with the same id updates it rather than adding a copy
        // when _id is that key.
        databaseHelper.getDatabase().replace(TABLE, "", cv);
    }

    /**
     * Delete message by id
     *
     * @param id
     *         message id
     */
    public void delete(final String id) {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        // String.valueOf turns a null id into the text "null", so a null id deletes only a row
        // whose _id is that text.
        database.delete(TABLE, FIELD_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Delete all messages from the storage
     */
    public void deleteAll() {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        // A null where clause removes every row in the table.
        database.delete(TABLE, null, null);
    }

    public List<MessageEntryItem> getAllMessages() {
        // No filter and no arguments returns every stored message, newest first, or an empty list.
        return getItems(null, null);
    }

    /**
     * Create {@link MessageEntryItem} from cursor data.
     *
     * @param cursor
     *         cursor to be processed
     * @return initialized item
     */
    private static MessageEntryItem createFromCursor(final Cursor cursor) {
        // Columns are looked up by name on each call, so this works whatever column order the
        // query returns.
        final String text = cursor.getString(cursor.getColumnIndex(FIELD_TEXT));
        final Date date = new Date(cursor.getLong(cursor.getColumnIndex(FIELD_DATE)));
        // Only a stored value of exactly 1 reads as true; 0 or any other number reads as unread.
        final boolean isRead = cursor.getInt(cursor.getColumnIndex(FIELD_READ)) == 1;
        final int timeout = cursor.getInt(cursor.getColumnIndex(FIELD_TIMEOUT));
        final int type = cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));

        final MessageEntryItem item = new MessageEntryItem(text, date, isRead, timeout, type);
        // The id is not a constructor argument, so it is set afterwards from the _id column.
        final String id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        item.setId(id);

        return item;
    }

    @Nullable
    public MessageEntryItem getItem(final String id) {
        final List<MessageEntryItem> result = getItems(FIELD_ID + " = ?", new String[]{String.valueOf(id)});
        // At most one row should match an id; if several do, the one with the newest date is
        // returned, and null when none match.
        return result.isEmpty() ? null : result.get(0);
    }

    public List<MessageEntryItem> getUnreadItems() {
        // Unread items are returned newest first, as an empty list when all are read.
        final List<MessageEntryItem> result = getItems(FIELD_READ + " = '0'", null);
        return result;
    }

    /**
     * Query messages matching the selection, newest first
     *
     * @param selection
     *         filter
     * @param selectionArgs
     *         values bound to the filter's placeholders
     * @return result
     */
    private List<MessageEntryItem> getItems(@Nullable final String selection, @Nullable final String[] selectionArgs) {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        final List<MessageEntryItem> result = new ArrayList<MessageEntryItem>();

        // Passing null columns selects every column; ordering by date descending puts the newest
        // message at index 0.
        final Cursor cursor = database.query(TABLE, null, selection, selectionArgs, null, null, FIELD_DATE + " DESC");

        // A null cursor is treated as no rows, so callers always get a list, never null.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(createFromCursor(cursor));
                }
            } finally {
                // Closing in finally releases the cursor even if building an item throws part way
                // through.
                cursor.close();
            }
        }
        return result;
    }
}
