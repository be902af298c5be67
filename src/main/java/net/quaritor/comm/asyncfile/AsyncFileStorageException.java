package net.quaritor.comm.asyncfile;

/**
 * A received file block cannot be stored.
 */
public class AsyncFileStorageException extends Exception {
    public AsyncFileStorageException(final String message) {
        super(message);
    }
}
