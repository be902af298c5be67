/*
 * Stores and reads email account id mappings in the email_account_id_mapping table, where each row
 * links an mc_id, a native_id, an account_type and a user_name to a row _id. storeOrUpdate writes
 * through SQLite replace. Each query method builds one EmailAccountIdMapping per row with
 * createEmailAccountIdPairFromCursor and closes its cursor in a finally block.
 * getAllMappingsWithId filters the result of getAllMappings and keys it by mc_id. The injected
 * DatabaseHelper is the only state.
 */
package net.quaritor.mobicontrol.email;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.collections.Joiner;
import net.quaritor.mobicontrol.util.func.functions.F;

public class EmailAccountIdMappingStorage {

    /**
     * Appended to a column name to form a where clause with one parameter, which is bound through
     * the selection arguments.
     */
    public static final String EQUALS_PARAM = " = ?";

    private final DatabaseHelper databaseHelper;

    @Inject
    public EmailAccountIdMappingStorage(DatabaseHelper databaseHelper) {
        // Rejects a null helper at construction, so later methods can call getDatabase on it.
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");
        this.databaseHelper = databaseHelper;
    }

    public EmailAccountIdMapping storeOrUpdate(EmailAccountIdMapping account) {
        ContentValues cv = new ContentValues();
        // Only a stored mapping, one with a positive id, sends _id, so replace overwrites that
        // row; otherwise SQLite assigns a new row id.
        if (account.getDatabaseId() > 0) {
            cv.put("_id", account.getDatabaseId());
        }
        cv.put("mc_id", account.getMobiControlId());
        cv.put("native_id", account.getNativeId());
        cv.put("account_type", account.getAccountType());
        cv.put("user_name", account.getUserName());
        // replace returns the row id, or -1 on failure. For example, a new mapping with id 0 might
        // get 7, which is passed to updateId and returned, while -1 returns null.
        long newId = databaseHelper.getDatabase().replace("email_account_id_mapping", "", cv);
        return newId == -1 ? null : account.updateId(newId);
    }

    public void delete(EmailAccountIdMapping mapping) {
        // Does nothing for a null mapping or for a non-positive id, which marks a mapping that was
        // never stored.
        if (databaseHelper != null && mapping != null && mapping.getDatabaseId() > 0) {
            databaseHelper.getDatabase().delete(
                  "email_account_id_mapping",
                  "_id" + EQUALS_PARAM,
                  new String[] { String.valueOf(mapping.getDatabaseId()) });
        }
    }

    /**
     * The cursor must already be positioned on a row; fields are passed as id, mc_id, native_id,
     * user_name, account_type.
     */
    private static EmailAccountIdMapping createEmailAccountIdPairFromCursor(Cursor mappingData) {
        return EmailAccountIdMapping.createForExisting(
              getLong(mappingData, "_id"),
              getString(mappingData, "mc_id"),
              getString(mappingData, "native_id"),
              getString(mappingData, "user_name"),
              getString(mappingData, "account_type"));
    }

    private static long getLong(Cursor cursor, String column) {
        // Looks up the column by name on each call, so the query's column order does not matter.
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public List<EmailAccountIdMapping> getPairsForAccountType(String... accountType) {
        List<EmailAccountIdMapping> result = new ArrayList<EmailAccountIdMapping>();
        // Each type becomes a quoted upper-case first letter, the set removes duplicates, and the
        // rest are joined with commas. For example, exchange, Exchange and pop give 'E' and 'P' in
        // no fixed order for the in clause. Each type must be non-empty for substring to succeed.
        String types = Joiner.on(",").join(FIterable.of(accountType).map(convertAccountType()).toSet());
        Cursor pairsData = null;
        try {
            pairsData = databaseHelper.getDatabase()
                    .query("email_account_id_mapping",
                            null,
                            "account_type" + " in (" + types + ")",
                            null,
                            null,
                            null,
                            null);

            // Each matching row becomes one mapping, and no match yields an empty list.
            while (pairsData.moveToNext()) {
                result.add(createEmailAccountIdPairFromCursor(pairsData));
            }
        } finally {
            if (pairsData != null) {
                pairsData.close();
            }
        }


        return result;
    }


    // Maps an account type to its quoted upper-case first letter, as stored in the table
    private static F<Object, String> convertAccountType() {
        // getPairsForAccountType applies this function to each argument before the values are
        // joined.
        return new F<Object, String>() {
            @Override
            public Object f(String s) {
                return "'" + s.toUpperCase().substring(0, 1) + "'";
            }
        };
    }


    public EmailAccountIdMapping getMappingByNativeId(String nativeId) {
        Cursor pairsData = null;
        try {
            pairsData = databaseHelper.getDatabase()
                    .query("email_account_id_mapping",
                            null,
                            "native_id" + EQUALS_PARAM,
                            new String[]{nativeId},
                            null,
                            null,
                            null);

            // Only the first returned row is used, and no row gives null.
            return pairsData.moveToNext() ? createEmailAccountIdPairFromCursor(pairsData) : null;
        } finally {
            if (pairsData != null) {
                pairsData.close();
            }
        }
    }

    public Map<String, EmailAccountIdMapping> getAllMappingsWithId(Set<String> accountTypes) {
        // Loads every row and then filters in memory, not in SQL.
        Collection<EmailAccountIdMapping> maps = getAllMappings();
        HashMap<String, EmailAccountIdMapping> result = new HashMap<String, EmailAccountIdMapping>();
        for (EmailAccountIdMapping mapping : maps) {
            // A null set keeps every type; otherwise the stored account_type must match a set
            // element exactly.
            if (accountTypes == null || accountTypes.contains(mapping.getAccountType())) {
                // The map is keyed by mc_id, so when rows share an mc_id only the one seen last
                // survives, in the set's unspecified order.
                result.put(mapping.getMobiControlId(), mapping);
            }
        }
        return result;
    }

    public Map<String, EmailAccountIdMapping> getAllMappingsWithId() {
        // Null turns off the type filter.
        return getAllMappingsWithId(null);
    }

    public Collection<EmailAccountIdMapping> getAllMappings() {
        // A HashSet gives no row order, and mappings that are equal under EmailAccountIdMapping's
        // equals collapse into one.
        Set<EmailAccountIdMapping> result = new HashSet<EmailAccountIdMapping>();
        Cursor mappings = null;
        try {
            mappings = databaseHelper.getDatabase()
                    .query("email_account_id_mapping",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);

            while (mappings.moveToNext()) {
                result.add(createEmailAccountIdPairFromCursor(mappings));
            }

        } finally {
            if (mappings != null) {
                mappings.close();
            }
        }
        return result;
    }


    public EmailAccountIdMapping getAccountMapping(String id) {
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getDatabase()
                    .query("email_account_id_mapping",
                            null,
                            "mc_id" + EQUALS_PARAM,
                            new String[]{id},
                            null,
                            null,
                            null);
            // Returns null both for a null cursor and when no row has that mc_id; the cursor is
            // still closed in finally.
            return (cursor == null || !cursor.moveToNext()) ? null : createEmailAccountIdPairFromCursor(cursor);


        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void clear() {
        // A null where clause deletes every row in the table.
        databaseHelper.getDatabase().delete("email_account_id_mapping", null, null);
    }
}
