/*
 * Unchecked counterpart of MobiControlException; the constructors forward message and cause to
 * RuntimeException, so callers need not declare it.
 */
package net.quaritor.mobicontrol;

/**
 * Runtime exception in MobiControl.
 *
 */
public class MobiControlRuntimeException extends RuntimeException {


    private static final long serialVersionUID = 1L;

    /**
     * Leaves both message and cause null.
     */
    public MobiControlRuntimeException() {
    }

    public MobiControlRuntimeException(String message) {
        super(message);
    }

    public MobiControlRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public MobiControlRuntimeException(Throwable cause) {
        super(cause);
    }

}
