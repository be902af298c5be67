/*
 * Stores settings as name and value rows in the settings table, where a name joins section and key
 * with a dot, such as wifi.ssid. Single values are read and written by exact name. setValue looks
 * the row up first and then updates or inserts, while setSection tries an update and inserts only
 * when no row changed. Sections are read by matching the prefix section plus dot, and fromCursor
 * splits each name at its first dot to rebuild them. Every cursor opened here is closed in a
 * finally block.
 */
package net.quaritor.mobicontrol.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class DatabaseSettingsStorage implements SettingsStorage {
    private final DatabaseHelper databaseHelper;

    @Inject
    public DatabaseSettingsStorage(final DatabaseHelper databaseHelper) {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;

    }

    @Override
    public void clearAll() {
        // A null where clause deletes every row in the table, across all sections.
        getDb().delete("settings", null, null);
    }

    @Override
    public boolean setValue(final StorageKey key, final StorageValue value) {
        Assert.notNull(key, "key parameter can't be null.");
        Assert.notNull(value, "value parameter can't be null.");

        Cursor cursor = null;

        try {
            cursor = getItemByName(key.toKeyString());

            try {
                if (cursor.getCount() > 0) {
                    editItem(key.toKeyString(), value.getString().get());
                } else {
                    insertItem(key.toKeyString(), value.getString().get());
                }
            } catch (StorageValueOptional.NullStateException e) {
                // An empty value has no string to store, so it is rejected rather than written as
                // null.
                throw new IllegalArgumentException("value should not be empty");
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reaching here always returns true; failures surface as exceptions instead.
        return true;
    }

    @NotNull
    @Override
    public StorageValue getValue(final StorageKey key) {
        Assert.notNull(key, "key parameter can't be null.");

        Cursor cursor = null;
        String value;
        try {
            cursor = getItemByName(key.toKeyString());

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                value = cursor.getString(cursor.getColumnIndex("value"));
                return new StorageValue(value);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // No row for the key gives a StorageValue holding null, which isEmpty reports as empty.
        return new StorageValue(null);
    }

    @Override
    public void deleteKey(final StorageKey key) {
        Assert.notNull(key, "key parameter can't be null.");

        final String sqlExpression = getWhereExpressionNameExact(key.toKeyString());
        // Removes only the row whose name equals the full key exactly.
        getDb().delete("settings", sqlExpression, null);
    }

    @NotNull
    @Override
    public SettingsStorageSection getSection(final String sectionName) {
        Cursor cursor = null;
        try {
            final String sqlExpression = getWhereExpressionNameLike(sectionName);

            // Distinct query over the rows whose name starts with the section name plus a dot.
            cursor = getDb().query(true, "settings", SettingsStorageTable.COLUMNS, sqlExpression, null, null, null, null, null);
            return fromCursor(sectionName, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SettingsStorageSection> getAllSections() {
        Cursor cursor = null;
        try {

            // No where clause, so every row is read and grouped into sections.
            cursor = getDb().query(true, "settings", SettingsStorageTable.COLUMNS, null, null, null, null, null, null);
            return fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void deleteSection(final String sectionName) {
        // Deletes every row under the prefix section plus dot; a row named just the section, with
        // no dot, is kept.
        getDb().delete("settings", getWhereExpressionNameLike(sectionName), null);
    }

    @Override
    public void setSection(final SettingsStorageSection section) {
        final String name = section.getName();

        for (String key : section.keySet()) {
            String fullKey;
            try {
                // A null key stores the row under the bare section name, with no dot.
                if (key != null) {
                    fullKey = name + "." + key;
                } else {
                    fullKey = name;
                }
                // Existing rows are updated, otherwise a new row is inserted. Keys with empty values are
                // skipped.
                final String value = section.get(key).getString().get();
                // update returns the count of changed rows; zero means no row had this name yet.
                if (editItem(fullKey, value) == 0) {
                    insertItem(fullKey, value);
                }
            } catch (StorageValueOptional.NullStateException e) {
                // entries without a value are skipped
            }
        }
    }

    private static String[] splitSectionAndKey(final String nameKey) {
        final String section;
        final String key;

        // Splits at the first dot: wifi.ssid gives wifi and ssid, and a.b.c gives a and b.c.
        final int pos = nameKey.indexOf('.');
        final int length = nameKey.length();

        // pos > 0 rejects a missing dot (-1) and a leading dot (0); both keep the whole string as
        // the section with an empty key, so .x gives section .x.
        if (pos + 1 <= length && pos > 0) {
            key = nameKey.substring(pos + 1);
            section = nameKey.substring(0, pos);
        } else {
            section = nameKey;
            key = "";
        }

        return new String[]{section, key};
    }

    private static List<SettingsStorageSection> fromCursor(Cursor cursor) {
        final Map<String, SettingsStorageSection> sections = new HashMap<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String newKey = cursor.getString(cursor.getColumnIndex("name"));
                final String newValue = cursor.getString(cursor.getColumnIndex("value"));

                final String[] sectionKey = splitSectionAndKey(newKey);

                final SettingsStorageSection elem;

                // Rows sharing a section name are gathered into one SettingsStorageSection.
                if (sections.containsKey(sectionKey[0])) {
                    elem = sections.get(sectionKey[0]);
                } else {
                    elem = new SettingsStorageSection(sectionKey[0]);
                    sections.put(elem.getName(), elem);
                }

                // Names without a dot land under the empty key of their section.
                elem.put(sectionKey.length > 1 ? sectionKey[1] : "", new StorageValue(newValue));
            }
        }

        final List<SettingsStorageSection> elemList = new ArrayList<>(sections.size());
        elemList.addAll(sections.values());

        // Order follows the HashMap, so sections come back in no defined order; callers cannot
        // modify the list.
        return Collections.unmodifiableList(elemList);
    }

    private static SettingsStorageSection fromCursor(final String sectionName, final Cursor cursor) {
        final SettingsStorageSection section = new SettingsStorageSection(sectionName);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                final String nameKey = cursor.getString(cursor.getColumnIndex("name"));
                final String[] nameValue = splitSectionAndKey(nameKey);

                // A row named with the prefix alone, such as wifi. for section wifi, has an empty
                // key and fails this check.
                Assert.hasLength(nameValue[1], "Invalid settings key: " + nameKey);

                final String strValue = cursor.getString(cursor.getColumnIndex("value"));
                // Keys are stored without the section part, e.g. ssid for wifi.ssid.
                section.put(nameValue[1], StorageValue.fromString(strValue));

                cursor.moveToNext();
            }
        }
        return section;
    }

    private long insertItem(String name, String value) {
        Assert.hasLength(name, "name can't be null or empty.");
        Assert.notNull(name, "value can't be null or empty.");

        final ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("value", value);

        return getDb().insert("settings", null, initialValues);
    }

    private long editItem(String name, String value) {
        Assert.hasLength(name, "name can't be null or empty.");
        Assert.notNull(name, "value can't be null or empty.");

        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);

        final String sqlExpression = getWhereExpressionNameExact(name);
        // Returns the number of rows changed, which setSection tests for zero.
        return getDb().update("settings", values, sqlExpression, null);

    }

    private Cursor getItemByName(String rowName) {
        // The name is passed as a bound argument rather than built into the SQL text.
        final String sqlExpression = "name=?";

        return getDb().query(true, "settings", SettingsStorageTable.COLUMNS, sqlExpression,
                new String[]{String.valueOf(rowName)}, null, null, null, null);
    }

    private static String getWhereExpressionNameExact(final String name) {
        // Builds name = 'value' with quotes doubled, e.g. it's becomes name = 'it''s'.
        return "name = \'" + escapeQuotes(name) + "\'";
    }

    private static String getWhereExpressionNameLike(final String name) {
        final String prefix = escapeQuotes(name) + ".";
        // Compares the leading characters of name against section plus dot: for wifi it matches
        // wifi.ssid but not wifi2.x or wifi itself.
        return "substr(name, 1, length(\'" + prefix + "\')) = \'" + prefix + "\'";
    }

    // Doubles single quotes so the value cannot leave the SQL string literal.
    private static String escapeQuotes(final String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private SQLiteDatabase getDb() {
        // Asks the helper for the database on every call rather than keeping a reference.
        return databaseHelper.getDatabase();
    }

}
