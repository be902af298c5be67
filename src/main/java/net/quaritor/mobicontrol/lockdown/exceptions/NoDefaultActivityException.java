package net.quaritor.mobicontrol.lockdown.exceptions;

public class NoDefaultActivityException extends KioskException {

    public NoDefaultActivityException(String packageName, Throwable cause) {
        super(String.format("No default activity for package %s", packageName), cause);
    }
}
