package net.quaritor.mobicontrol.pendingaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.BundleUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Local SQL DB storage for {@link PendingAction}.
 */
public class PendingActionStorage {

    /**
     * These names are the column names of the pending_actions table. store, the queries and
     * createFromCursor must all agree on them.
     */
    @VisibleForTesting static final String TABLE = "pending_actions";
    @VisibleForTesting static final String FIELD_ID = "_id";
    @VisibleForTesting static final String FIELD_TYPE = "type";
    @VisibleForTesting static final String FIELD_TITLE = "title";
    @VisibleForTesting static final String FIELD_DESC = "description";
    @VisibleForTesting static final String FIELD_DESTINATION = "message_destination";
    @VisibleForTesting static final String FIELD_ACTION = "message_action";
    @VisibleForTesting static final String FIELD_EXTRAS = "bundle";
    @VisibleForTesting static final String FIELD_PRIORITY = "priority";

    @VisibleForTesting static final String[] ALL_FIELDS = {
            FIELD_ID,
            FIELD_TYPE,
            FIELD_TITLE,
            FIELD_DESC,
            FIELD_DESTINATION,
            FIELD_ACTION,
            FIELD_EXTRAS,
            FIELD_PRIORITY
    };

    private final DatabaseHelper databaseHelper;
    private final Context context;
    private final Logger logger;

    @Inject
    public PendingActionStorage(final DatabaseHelper databaseHelper, final Context context, final Logger logger) {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");
        Assert.notNull(context, "context parameter can't be null.");

        this.databaseHelper = databaseHelper;
        this.context = context;
        this.logger = logger;
    }

    /**
     * Persists the {@link PendingAction}, assigning a new id if it has none.
     * @param action an action to persist.
     */
    public void store(final PendingAction action) {
        final ContentValues cv = new ContentValues();
        // The type is kept as the enum constant name and read back with valueOf. Renaming a
        // constant makes existing rows throw when they are read.
        cv.put(FIELD_TYPE, action.getType().name());
        cv.put(FIELD_TITLE, action.getTitle());
        cv.put(FIELD_DESC, action.getDescription());
        cv.put(FIELD_DESTINATION, action.getMessage().getDestination());
        cv.put(FIELD_ACTION, action.getMessage().getAction());
        cv.put(FIELD_PRIORITY, action.getPriority());
        // The id is set on the caller's action before it is written, so the caller can delete the
        // action by id afterwards.
        if (TextUtils.isEmpty(action.getId())) {
            action.setId(UUID.randomUUID().toString());
        }
        cv.put(FIELD_ID, action.getId());
        final Bundle extras = action.getMessage().getExtraData();
        // Null extras are written as an empty string, and createFromCursor passes that string to
        // hexToByteArray.
        cv.put(FIELD_EXTRAS, extras == null ? "" : BundleUtils.toHexString(extras));

        // replace is SQLite INSERT OR REPLACE: a row that conflicts on a unique column is
        // overwritten instead of failing.
        databaseHelper.getDatabase().replace(TABLE, "", cv);
    }

    /**
     * Deletes {@link PendingAction}.
     *
     * @param action a {@link PendingAction} instance to delete.
     */
    public void delete(@NotNull final PendingAction action) {
        logger.debug("[PendingActionStorage][delete] - begin - action: %s", action);

        deleteById(action.getId());

        logger.debug("[PendingActionStorage][delete] - end");
    }

    /**
     * Deletes a {@link PendingAction} with the ID provided.
     *
     * @param id a id of {@link PendingAction} to delete.
     */
    public void deleteById(@NotNull final String id) {
        logger.debug("[PendingActionStorage][deleteById] - begin - id: %s", id);

        final SQLiteDatabase database = databaseHelper.getDatabase();
        // The id is bound as a parameter, so any characters in it match literally.
        database.delete(TABLE, FIELD_ID + " = ?", new String[]{id});

        logger.debug("[PendingActionStorage][deleteById] - end");
    }

    /**
     * Delete the pending actions that has a type that matches the passed-in type.
     *
     * @param pendingActionType the type to match.
     */
    public void deleteByType(@NotNull final PendingActionType pendingActionType) {
        logger.debug("[PendingActionStorage][deleteByType] - begin - pendingActionType: %s", pendingActionType);

        final SQLiteDatabase database = databaseHelper.getDatabase();
        // The pattern is the enum name that store wrote to the type column.
        database.delete(TABLE, FIELD_TYPE + " like '" + pendingActionType.name() + "'", null);

        logger.debug("[PendingActionStorage][deleteByType] - end");
    }

    /**
     * Delete all pending actions.
     */
    public void deleteAll() {
        logger.debug("[PendingActionStorage][deleteAll] - begin");

        // Passing a null where clause deletes every row and returns how many were removed.
        final int count = databaseHelper.getDatabase().delete(TABLE, null, null);

        logger.debug("[PendingActionStorage][deleteAll] - end - deleted %s", count);
    }

    /**
     * Gets all {@link PendingAction} list ordered by {@link PendingActionStorage#FIELD_PRIORITY} field.
     * @return a non-null list of {@link PendingAction} objects.
     */
    public List<PendingAction> getAllActions() {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        final List<PendingAction> result = new ArrayList<>();

        // Null columns select every field. Rows come back in ascending priority, and equal
        // priorities have no defined order.
        final Cursor cursor = database.query(TABLE, null, null, null, null, null, FIELD_PRIORITY);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(createFromCursor(cursor));
                }
            } finally {
                // The cursor is closed in finally, so a failing row still releases it. A null
                // cursor yields an empty list.
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Gets {@link PendingAction} list of filtered by type ordered by {@link PendingActionStorage#FIELD_PRIORITY} field.
     * @param type a type of the actions to return.
     * @return a list of actions of the given type.
     */
    public List<PendingAction> getActionsByType(PendingActionType type) {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        final List<PendingAction> result = new ArrayList<>();

        // The type must match exactly here, unlike the LIKE pattern in deleteByType.
        final Cursor cursor = database.query(TABLE, ALL_FIELDS, FIELD_TYPE + "=?", new String[]{type.name()}, null, null, FIELD_PRIORITY);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(createFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    private PendingAction createFromCursor(final Cursor cursor) {
        // retrieve the extra data from the cursor and convert it to a bundle
        final String bundleData = cursor.getString(cursor.getColumnIndex(FIELD_EXTRAS));
        final Bundle extras = BundleUtils.fromByteArray(context, StringUtils.hexToByteArray(bundleData));

        // retrieve type from string
        final String typeStr = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
        // valueOf throws IllegalArgumentException for a stored name that no constant has.
        final PendingActionType type = PendingActionType.valueOf(typeStr);

        // retrieve message
        final String destination = cursor.getString(cursor.getColumnIndex(FIELD_DESTINATION));
        final String action = cursor.getString(cursor.getColumnIndex(FIELD_ACTION));

        // retrieve the title and the description
        final String title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
        final String desc = cursor.getString(cursor.getColumnIndex(FIELD_DESC));
        // retrieve priority
        final int priority = cursor.getInt(cursor.getColumnIndex(FIELD_PRIORITY));

        final PendingAction pendingAction = new PendingAction(type, title, desc, new Message(destination, action, extras));
        // The stored priority is applied only when it differs from the type default. For example,
        // ENCRYPTION stored with 15 keeps its default, while one stored with 7 is overridden to 7.
        if (priority != type.getPriority()) {
            pendingAction.modifyPriority(priority);
        }
        pendingAction.setId(cursor.getString(cursor.getColumnIndex(FIELD_ID)));

        return pendingAction;
    }
}
