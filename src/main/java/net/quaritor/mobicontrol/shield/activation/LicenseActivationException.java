package net.quaritor.mobicontrol.shield.activation;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Defines the exception being thrown when License Activation operation has failed.
 */
public class LicenseActivationException extends MobiControlException {

    /**
     * Both constructors only pass their argument to the base exception; this type adds no state.
     */
    public LicenseActivationException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the lower-level failure as the cause so its stack trace stays available.
     */
    public LicenseActivationException(final Throwable cause) {
        super(cause);
    }
}
