package net.quaritor.mobicontrol.hardware;

/**
 * A device component failed or could not be reached.
 */
public class HardwareException extends Exception {
    public HardwareException() {
        super();
    }

    public HardwareException(final String detailMessage) {
        super(detailMessage);
    }

    public HardwareException(final Throwable throwable) {
        super(throwable);
    }

    public HardwareException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
