package net.quaritor.mobicontrol.util;

import android.content.res.Resources;

import java.io.File;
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

    public static String addTrailingPathSeparator(final String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static boolean deleteFileByName(final String path) {
        return new File(path).delete();
    }

    /**
     * A size for people to read, such as "2.5 MB".
     */
    public static String getFileSizeString(final Resources resources, final long bytes) {
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " " + units[0] : String.format(resources.getConfiguration().getLocales().get(0), "%.1f %s", size, units[unit]);
    }
}
