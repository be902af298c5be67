package net.quaritor.mobicontrol.lockdown;

public class LockDownException extends Exception {

    public LockDownException(String message) {
        super(message);
    }

    public LockDownException(String message, Throwable cause) {
        super(message, cause);
    }
}
