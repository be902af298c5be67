/*
 * The error type that every SdCardManager operation declares; each of its four constructors passes
 * a message, a cause, both or neither straight to HardwareException.
 */
package net.quaritor.mobicontrol.sdcard;

import net.quaritor.mobicontrol.hardware.HardwareException;

public class SdCardException extends HardwareException {

    public SdCardException() {
        super();
    }

    public SdCardException(String detailMessage) {
        super(detailMessage);
    }

    public SdCardException(Throwable throwable) {
        super(throwable);
    }

    public SdCardException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
