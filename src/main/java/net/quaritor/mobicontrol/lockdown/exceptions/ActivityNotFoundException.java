package net.quaritor.mobicontrol.lockdown.exceptions;

public class ActivityNotFoundException extends KioskException {

    public ActivityNotFoundException(Throwable cause) {
        super(cause);
    }
}
