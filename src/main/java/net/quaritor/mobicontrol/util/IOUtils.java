package net.quaritor.mobicontrol.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {
    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        output.flush();
    }

    public static void copyFile(final File source, final File destination) throws IOException {
        final InputStream input = new FileInputStream(source);
        try {
            final OutputStream output = new FileOutputStream(destination);
            try {
                copyStream(input, output);
            } finally {
                closeQuietly(output);
            }
        } finally {
            closeQuietly(input);
        }
    }

    public static String readToString(final InputStream input, final String charset) throws IOException {
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            copyStream(input, output);
            return output.toString(charset);
        } finally {
            closeQuietly(input);
        }
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // nothing to do: the stream is being abandoned
            }
        }
    }
}
