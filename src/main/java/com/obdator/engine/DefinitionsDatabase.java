/*
 * Stores malware definition records in one SQLite table and answers lookups against it. The nested
 * helper creates the table and a signature index the first time the database file is made, and the
 * constructor opens the database through that helper. A bulk load runs beginUpdate, then any
 * number of insertDefinition calls, then endUpdate, all in one transaction. cleanupOldDefs then
 * drops rows from other definition versions. Lookups match either a hashed signature or a
 * definition id, each together with a type, and build metadata from the first matching row.
 */
package com.obdator.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

/**
 * interface object to definitions database
 */
class DefinitionsDatabase
{

  private static final String DATABASE_NAME = "definitions.db";
  /**
   * Passed to the helper, where SQLiteOpenHelper compares it with the version stored in the file
   * to choose between onCreate and onUpgrade.
   */
  private static int DATABASE_VERSION = 1;
  private static final String DEFINITIONS_TABLE_NAME = "definitions";

  private static final String _ID = "_ID";
  /**
   * Each column index matches the column's position in the CREATE TABLE statement, because the
   * queries below ask for all columns (null projection) and read by position; adding or reordering
   * a column means updating these indices.
   */
  private static final int ID_COL = 0;

  private static final String DEF_VERSION_NAME = "DEF_VERSION";
  private static final int DEF_VERSION_COL = 1;

  private static final String DEF_ID_NAME = "DEF_ID";
  private static final int DEF_ID_COL = 2;

  private static final String DEF_TYPE_NAME = "DEF_TYPE";
  private static final int DEF_TYPE_COL = 3;

  private static final String CAT_ID_NAME = "CAT_ID";
  private static final int CAT_ID_COL = 4;

  private static final String SPY_NAME = "SPY";
  private static final int SPY_COL = 5;

  private static final String SIGNATURE_NAME = "SIGNATURE";
  private static final String SIGNATURE_INDEX_NAME = "SIGNATURE_INDEX";
  private static final int SIGNATURE_COL = 6;

  private static final String CHECKSUM_TYPE_NAME = "CHECKSUM_TYPE";
  private static final int CHECKSUM_TYPE_COL = 7;

  private SQLiteDatabase m_db;
  private final DefinitionsDbHelper m_dbHelper;

  /**
   * Exists only between beginUpdate and endUpdate; insertDefinition calls it without a null check,
   * so inserting outside an update throws.
   */
  private DatabaseUtils.InsertHelper m_insertHelper;

  /**
   * internal class to handle the specifics of the database
   * creation / version upgrades
   */
  private class DefinitionsDbHelper extends SQLiteOpenHelper
  {
    public DefinitionsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
      super(context, name, factory, version);
    }

    /**
     * Works through the outer m_db field rather than a parameter, so m_db must point at the new
     * database before this runs.
     */
    private void createTables()
    {
      String sql;

      sql = "CREATE TABLE " + DEFINITIONS_TABLE_NAME + " ("
          + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + DEF_VERSION_NAME + " INTEGER, "
          + DEF_ID_NAME + " LONG, "
          + DEF_TYPE_NAME + " INTEGER, "
          + CAT_ID_NAME + " INTEGER, "
          + SPY_NAME + " TEXT, "
          + SIGNATURE_NAME + " TEXT, "
          + CHECKSUM_TYPE_NAME + " INTEGER);";

      m_db.execSQL(sql);

      // Indexes SIGNATURE, the column that lookForMatch filters on.
      sql = "CREATE INDEX " + SIGNATURE_INDEX_NAME + " ON " + DEFINITIONS_TABLE_NAME + "(" + SIGNATURE_NAME + ");";

      m_db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      // During onCreate the outer open() has not yet assigned m_db, so the database passed in is
      // stored here for createTables to use.
      m_db = db;
      createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
  }

  /**
   * Decodes a stored string with Extracto.defunkify.
   *
   * @param value the stored string, may be null
   * @return the decoded string, or null if value is null
   */
  protected static String processString(Context context, String value)
  {
    return (value != null) ? Extracto.defunkify(value) : null;
  }

  /**
   * Construct a new DefinitionsDatabase object and open the database.
   *
   * @param context context for this database
   */
  protected DefinitionsDatabase(Context context)
  {
    m_dbHelper = new DefinitionsDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    open();
  }

  protected synchronized void beginUpdate()
  {
    // The insert helper is bound to the definitions table and is closed again in endUpdate.
    m_insertHelper = new DatabaseUtils.InsertHelper(m_db, DEFINITIONS_TABLE_NAME);

    // We want to disable locking when doing a large operation
    m_db.setLockingEnabled(false);

    // Create a transaction without lock enforcement
    m_db.beginTransaction();
  }

  /**
   * Deletes every row whose DEF_VERSION differs from the given one. For example, with 1000 rows of
   * version 4 and 1200 of version 5, calling this with 5 deletes 1000 rows and logs counts of 2200
   * and then 1200.
   */
  protected void cleanupOldDefs(final Integer definitionVersion)
  {
    Logging.v("Signatures before cleanup: " + getCount().toString());
    int deleted = m_db.delete(DEFINITIONS_TABLE_NAME, DEF_VERSION_NAME + "!=?", new String[]{definitionVersion.toString()});
    if (deleted == -1)
    {
      Logging.e("Error processing record delete");
    }
    else
    {
      Logging.d(String.format("Deleted %d definition records", deleted));
    }
    Logging.v("Signatures after cleanup: " + getCount().toString());
  }

  protected void close()
  {
    m_db.close();
  }

  /**
   * setTransactionSuccessful must come before endTransaction, or endTransaction rolls back every
   * insert made since beginUpdate.
   */
  protected synchronized void endUpdate()
  {
    // End transaction
    m_db.setTransactionSuccessful();
    m_db.endTransaction();
    m_db.setLockingEnabled(true);

    // Close our insert helper
    m_insertHelper.close();

    // Free up anything we can
    SQLiteDatabase.releaseMemory();
  }

  protected Long getCount()
  {
    // Compiles a one-value COUNT(*) query, reads it as a long, and closes the statement before
    // returning.
    SQLiteStatement sqlStatement = m_db.compileStatement("SELECT COUNT(*) FROM " + DEFINITIONS_TABLE_NAME);
    Long count = sqlStatement.simpleQueryForLong();
    sqlStatement.close();
    return count;
  }

  /**
   * Requires a prior beginUpdate. A failed insert is only logged, so a bulk load carries on past a
   * bad row.
   */
  protected synchronized void insertDefinition(final int definitionVersion, final long defId, final int defType, final int catId, final String spy, final String signature, final int checksumType)
  {
    m_insertHelper.prepareForInsert();
    ContentValues val = new ContentValues();
    val.put(DEF_VERSION_NAME, definitionVersion);
    val.put(DEF_ID_NAME, defId);
    val.put(DEF_TYPE_NAME, defType);
    val.put(CAT_ID_NAME, catId);
    val.put(SPY_NAME, spy);
    val.put(SIGNATURE_NAME, signature);
    val.put(CHECKSUM_TYPE_NAME, checksumType);

    if (m_insertHelper.insert(val) == -1)
    {
      Logging.e("Error inserting definition record");
    }
  }

  /**
   * Maps each decoded signature of one type and version to its DEF_ID. When two rows decode to the
   * same signature, the row read later overwrites the earlier one. No matching rows gives an empty
   * map.
   */
  protected HashMap<String, Long> loadDefIndexArray(Context context, final Integer defType, final Integer definitionVersion)
  {
    final HashMap<String, Long> defIndices = new HashMap<String, Long>();
    Cursor c = null;
    c = m_db.query(DEFINITIONS_TABLE_NAME, null, DEF_TYPE_NAME + "=? AND " + DEF_VERSION_NAME + "=?", new String[]{defType.toString(), definitionVersion.toString()}, null, null, null);
    try
    {
      if (c != null && c.getCount() > 0)
      {
        c.moveToFirst();
        do
        {
          defIndices.put(processString(context, c.getString(SIGNATURE_COL)), c.getLong(DEF_ID_COL));
        } while (c.moveToNext());
      }
    }
    finally
    {
      c.close();
    }

    return defIndices;
  }

  protected synchronized DefinitionMetadata lookForMatch(final Integer defType, final String signature)
  {
    DefinitionMetadata result = null;
    String hashedSig;

    // The raw signature is MD5-hashed here, and the hash is compared as-is with the stored
    // SIGNATURE column.
    hashedSig = HashUtils.hashString2MD5(signature);

    Cursor c = m_db.query(DEFINITIONS_TABLE_NAME, null, SIGNATURE_NAME + "=? AND " + DEF_TYPE_NAME + "=?", new String[]{hashedSig, defType.toString()}, null, null, null);
    try
    {
      if (c != null && c.getCount() > 0)
      {
        // If several rows match, only the first one the cursor returns is used. No match leaves
        // result null.
        c.moveToFirst();
        final int defId = c.getInt(DEF_ID_COL);
        final int catId = c.getInt(CAT_ID_COL);
        final String spy = c.getString(SPY_COL);

        result = new DefinitionMetadata(spy, DefinitionCategoryEnum.fromValue(catId), defId);
      }
    }
    finally
    {
      c.close();
    }

    return result;
  }

  /**
   * Finds a row by definition id and type. The id in the result comes from the argument, not from
   * the row.
   */
  protected synchronized DefinitionMetadata lookupMetadata(final Integer defId, final Integer defType)
  {
    DefinitionMetadata result = null;

    Cursor c = m_db.query(DEFINITIONS_TABLE_NAME, null, DEF_ID_NAME + "=? AND " + DEF_TYPE_NAME + "=?", new String[]{defId.toString(), defType.toString()}, null, null, null);
    try
    {
      if (c != null && c.getCount() > 0)
      {
        c.moveToFirst();
        final int catId = c.getInt(CAT_ID_COL);
        final String spy = c.getString(SPY_COL);

        result = new DefinitionMetadata(spy, DefinitionCategoryEnum.fromValue(catId), defId.intValue());
      }
    }
    finally
    {
      c.close();
    }

    return result;
  }

  protected void open()
  {
    try
    {
      m_db = m_dbHelper.getWritableDatabase();
    }
    catch (SQLiteException e)
    {
      Logging.w("open database exception caught:" + e.getMessage(), e);
      // If the database cannot be opened for writing, a read-only handle is used instead. Any
      // write call then fails with an SQLite exception.
      m_db = m_dbHelper.getReadableDatabase();
    }
    try
    {
      m_db = m_dbHelper.getWritableDatabase();
    }
    catch (SQLiteException e)
    {
      Logging.w("open database exception caught:" + e.getMessage(), e);
      m_db = m_dbHelper.getReadableDatabase();
    }
  }
}
