package net.quaritor.mobicontrol.logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Agent logger. Messages are String.format patterns; each one goes to the platform log under the
 * tag and, when a log file is given, is appended to that file.
 */
public class Logger {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private final String tag;
    private final File logFile;

    public Logger(final String tag, final File logFile) {
        this.tag = tag;
        this.logFile = logFile;
    }

    public void debug(final String message, final Object... args) {
        log(Log.DEBUG, format(message, args), null);
    }

    public void debug(final String message, final Throwable e) {
        log(Log.DEBUG, message, e);
    }

    public void info(final String message, final Object... args) {
        log(Log.INFO, format(message, args), null);
    }

    public void info(final String message, final Throwable e) {
        log(Log.INFO, message, e);
    }

    public void warn(final String message, final Object... args) {
        log(Log.WARN, format(message, args), null);
    }

    public void warn(final String message, final Throwable e) {
        log(Log.WARN, message, e);
    }

    public void error(final String message, final Object... args) {
        log(Log.ERROR, format(message, args), null);
    }

    public void error(final String message, final Throwable e) {
        log(Log.ERROR, message, e);
    }

    private static String format(final String message, final Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    private synchronized void log(final int priority, final String message, final Throwable e) {
        Log.println(priority, tag, e == null ? message : message + '\n' + Log.getStackTraceString(e));
        if (logFile != null) {
            writeToFile(priority, message, e);
        }
    }

    private void writeToFile(final int priority, final String message, final Throwable e) {
        try {
            final File folder = logFile.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            final PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
            try {
                writer.println(String.format("%s %s/%s: %s",
                        new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date()), levelName(priority), tag, message));
                if (e != null) {
                    e.printStackTrace(writer);
                }
            } finally {
                writer.close();
            }
        } catch (IOException ex) {
            Log.w(tag, "Cannot write to log file " + logFile, ex);
        }
    }

    private static String levelName(final int priority) {
        switch (priority) {
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            default:
                return "E";
        }
    }
}
