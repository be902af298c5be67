/*
 * Handles SQLite corruption callbacks by logging the event and deleting the damaged database
 * files. When the database is already closed, its single file is first copied to a path built from
 * the app log folder and the file name, then deleted. When the database is still open, the handler
 * reads the attached database list, closes the connection, and deletes every listed file, or only
 * the main file if the list could not be read. Paths equal to ":memory:" in any case, or made only
 * of blanks, are never copied or deleted.
 */
package net.quaritor.mobicontrol.storage;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.IOUtils;

public class Android30DatabaseErrorHandler implements DatabaseErrorHandler {
    private Logger logger;
    private Environment environment;

    @Inject
    public Android30DatabaseErrorHandler(Logger logger,
                                         Environment environment) {
        this.logger = logger;
        this.environment = environment;
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        logError("Corruption reported by sqlite on database: " + dbObj.getPath());
        if (!dbObj.isOpen()) {
            backupAndDeleteDatabaseFile(dbObj.getPath());
            return;
        }

        // Stays null when getAttachedDbs throws, which sends the finally block to the main-file
        // branch.
        List<Pair<String, String>> attachedDbs = null;
        try {
            try {
                attachedDbs = dbObj.getAttachedDbs();
            } catch (SQLiteException ignore) {
                // ignore - Database is in memory so no need to backup file
            }
            try {
                dbObj.close();
            } catch (SQLiteException ignore) {
                // ignore
            }
        } finally {
            // The finally block runs even if a non-SQLite exception escapes the reads above, so
            // deletion is still attempted.
            if (attachedDbs != null) {

                for (Pair<String, String> p : attachedDbs) {
                    deleteDatabaseFile(p.second);
                }
            } else {
                deleteDatabaseFile(dbObj.getPath());
            }
        }
    }

    private void logError(String error) {
        logger.error("[Android30DatabaseErrorHandler]" + error);
    }

    private void backupAndDeleteDatabaseFile(String dbPath) {
        backupDatabaseFile(dbPath);
        deleteDatabaseFile(dbPath);
    }

    private void backupDatabaseFile(String dbPath) {
        if (isInvalidFile(dbPath)) {
            return;
        }

        String backupPath = environment.getAppLogFolder();
        final File currentDB = new File(dbPath);
        final String databaseName = currentDB.getName();

        // The backup path is a plain string join, so the log folder value has to end with a
        // separator for the copy to land inside it.
        File backupDB = new File(backupPath + databaseName);
        // An existing backup with the same name is kept and the new copy is skipped, so only the
        // first corrupted copy survives.
        if (backupDB.exists()) {
            logger.error("Unable to backup corrupted database file, file exists");
        } else {
            try {
                IOUtils.copyFile(currentDB, backupDB);
            } catch (IOException e) {
                logger.error("Unable to backup corrupted database file, IOException");
            }
        }
    }

    private void deleteDatabaseFile(String fileName) {
        if (isInvalidFile(fileName)) {
            return;
        }
        logger.error("deleting the database file: " + fileName);
        try {
            // File.delete reports failure by returning false, so only thrown exceptions such as a
            // SecurityException reach the warning below.
            new File(fileName).delete();
        } catch (Exception e) {
            logger.warn("delete failed: " + e.getMessage());
        }
    }

    /**
     * For example ":MEMORY:" and "   " are both treated as invalid.
     */
    private boolean isInvalidFile(String fileName) {
        return fileName.equalsIgnoreCase(":memory:")
                || fileName.trim().length() == 0;
    }
}
