package net.quaritor.mobicontrol.ui.models;

/**
 * The application catalog could not be read from the server.
 */
public class AppCatalogStorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public AppCatalogStorageException(final String message) {
        super(message);
    }

    public AppCatalogStorageException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
