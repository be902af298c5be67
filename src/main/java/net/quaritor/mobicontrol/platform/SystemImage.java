package net.quaritor.mobicontrol.platform;

import android.os.Build;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Facts about the firmware image the device runs.
 */
public final class SystemImage {
    private static final int RELEASE_CODE_LENGTH = 3;
    private static final int INCREMENTAL_PART = 4;

    private SystemImage() {
    }

    /**
     * Gets the build date code of the image: the last three characters of the incremental build
     * name in the fingerprint, as in "LH1" of "samsung/m0xx/m0:4.1.1/JRO03C/I9300XXLH1:user/release-keys".
     *
     * @return the code, or an empty string when the fingerprint has none
     */
    public static String getFingerprintReleaseCode(final Logger logger) {
        final String fingerprint = Build.FINGERPRINT;
        final String[] parts = (fingerprint == null) ? new String[0] : fingerprint.split("/");
        if (parts.length > INCREMENTAL_PART) {
            final String incremental = parts[INCREMENTAL_PART].split(":")[0];
            if (incremental.length() >= RELEASE_CODE_LENGTH) {
                return incremental.substring(incremental.length() - RELEASE_CODE_LENGTH);
            }
        }
        logger.warn("[SystemImage][getFingerprintReleaseCode] No build code in fingerprint '%s'", fingerprint);
        return "";
    }
}
