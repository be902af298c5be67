package net.quaritor.mobicontrol.sdcard;

/**
 * Outcome of a mount or format, from the result code of the mount service.
 */
public enum SdCardResult {
    SUCCEEDED(0),
    INTERNAL_ERROR(-1),
    NO_MEDIA(-2),
    MEDIA_BLANK(-3),
    MEDIA_CORRUPT(-4),
    NOT_MOUNTED(-5),
    MOUNTED(-6),
    BUSY(-7);

    private final int code;

    SdCardResult(int code) {
        this.code = code;
    }

    static SdCardResult fromCode(int code) {
        for (SdCardResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return INTERNAL_ERROR;
    }
}
