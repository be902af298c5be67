package net.quaritor.mobicontrol.storage;

/**
 * The database could not be created or upgraded.
 */
public class StorageRuntimeException extends RuntimeException {
    public StorageRuntimeException(final String message) {
        super(message);
    }

    public StorageRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
