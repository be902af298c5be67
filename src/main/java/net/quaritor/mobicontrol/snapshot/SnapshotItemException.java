package net.quaritor.mobicontrol.snapshot;

/**
 * A snapshot item could not collect its values.
 */
public class SnapshotItemException extends Exception {
    public SnapshotItemException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
