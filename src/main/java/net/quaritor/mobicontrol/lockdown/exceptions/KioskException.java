package net.quaritor.mobicontrol.lockdown.exceptions;

public class KioskException extends Exception {

    public KioskException(String message) {
        super(message);
    }

    public KioskException(String message, Throwable cause) {
        super(message, cause);
    }

    public KioskException(Throwable cause) {
        super(cause);
    }
}
