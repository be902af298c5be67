package net.quaritor.mobicontrol.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * File content helpers.
 */
public final class FileUtils {
    public static final String UTF_8 = "UTF-8";
    public static final String UTF_16LE = "UTF-16LE";
    public static final String UTF_16BE = "UTF-16BE";

    private FileUtils() {
    }

    /**
     * Tells the charset of a text stream by its byte-order mark; text without one is read as
     * UTF-8. The stream is closed.
     */
    public static String determineFileEncoding(final InputStream input) throws IOException {
        try {
            final byte[] bom = new byte[3];
            final int read = input.read(bom);
            if (read >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
                return UTF_16LE;
            }
            if (read >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
                return UTF_16BE;
            }
            return UTF_8;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
