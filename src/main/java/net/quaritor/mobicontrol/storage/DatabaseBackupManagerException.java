package net.quaritor.mobicontrol.storage;

/**
 * A database backup could not be made or restored.
 */
public class DatabaseBackupManagerException extends Exception {
    public DatabaseBackupManagerException(final Throwable cause) {
        super(cause);
    }
}
