/*
 * Copies the app database file to or from a caller-chosen path while the database helper is
 * closed. A backup closes the helper and copies the live file out. A restore first sends a
 * disconnect command on the message bus, then opens and closes the helper, then copies the backup
 * over the live file. Both public methods are synchronized on the instance, so they never overlap,
 * and both reopen the helper in a finally block whatever the outcome. IO and message bus failures
 * are wrapped in DatabaseBackupManagerException.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.FileSystem;

/**
 * Internal database backup management service
 */
public class DatabaseBackupManager {

    private final Context context;
    private final DatabaseHelper databaseHelper;
    private final MessageBus messageBus;
    private final FileSystem fileSystem;
    private final Logger logger;

    @Inject
    public DatabaseBackupManager(Context context, DatabaseHelper databaseHelper, MessageBus messageBus, FileSystem fileSystem, Logger logger) {
        this.context = context;
        this.databaseHelper = databaseHelper;
        this.messageBus = messageBus;
        this.fileSystem = fileSystem;
        this.logger = logger;
    }

    /**
     * Appends ".bak" to whatever path string the helper reports, without resolving it through the
     * Context; for example "settings" becomes "settings.bak".
     */
    public String getDatabaseBackupName() {
        return databaseHelper.getDatabasePath() + ".bak";
    }

    /**
     * Backup the database in a synchronized way
     *
     * @param backupName - the fully qualified backup file name
     */
    public synchronized void backupDatabase(String backupName) throws DatabaseBackupManagerException {
        try {
            backupDatabaseInternal(backupName);
        } catch (IOException e) {
            throw new DatabaseBackupManagerException(e);
        } finally {
            // Reopening here leaves the helper open after success and after failure, so callers do
            // not need to reopen it.
            databaseHelper.open();
        }
    }

    private void backupDatabaseInternal(String backupName) throws IOException {
        // The helper's path is resolved through Context.getDatabasePath to an absolute file path
        // before the connection is closed.
        String sourceDatabase = context.getDatabasePath(databaseHelper.getDatabasePath()).getAbsolutePath();

        // close database connection
        databaseHelper.close();

        // copy file
        logger.debug("Backing up database from %s to %s", sourceDatabase, backupName);
        // The copy happens only after close, so the file is not being written through the helper
        // while it is read.
        fileSystem.copyFile(sourceDatabase, backupName);
    }

    /**
     * Restore database from backup in a synchronized way
     *
     * @param backupName - fully qualified backup filename
     */
    public synchronized void restoreDatabase(String backupName) throws DatabaseBackupManagerException {
        try {
            restoreDatabaseInternal(backupName);
        } catch (MessageBusException e) {
            throw new DatabaseBackupManagerException(e);
        } catch (IOException e) {
            throw new DatabaseBackupManagerException(e);
        } finally {
            // Runs even when the disconnect message or the copy fails, so the database is reopened
            // on the restored file or on the untouched original.
            databaseHelper.open();
        }
    }

    private void restoreDatabaseInternal(String backupName) throws MessageBusException, IOException {
        String destinationDatabase = context.getDatabasePath(databaseHelper.getDatabasePath()).getAbsolutePath();

        // disconnect all clients
        messageBus.sendMessage(ServiceCommand.DISCONNECT.asMessage());

        // close database connection
        databaseHelper.open();
        // Opening just before closing means close always follows an open call, whatever state the
        // helper was in.
        databaseHelper.close();

        logger.debug("Restoring database from %s to %s", backupName, destinationDatabase);
        // The destination is the live database file resolved above; the helper stays closed until
        // the finally block reopens it.
        fileSystem.copyFile(backupName, destinationDatabase);
    }
}
