package net.quaritor.mobicontrol.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

/**
 * The agent's folders. Every path ends with a separator, so callers append file names to it; a
 * folder is created when it is asked for.
 */
public class Environment {
    private static final String APP_DATA = "appData";

    private final Context context;

    @Inject
    public Environment(final Context context) {
        this.context = context;
    }

    public String getAppDataFolder() {
        return folder(new File(getDataDir(), APP_DATA));
    }

    public String getAppLogFolder() {
        return folder(new File(getAppDataFolder(), "log"));
    }

    public String getAppDataTmpFolder() {
        return folder(new File(getAppDataFolder(), "tmp"));
    }

    public String getAppDataPkgFolder() {
        return folder(new File(getAppDataFolder(), "pkg"));
    }

    public String getAppContentFolder() {
        return folder(new File(getAppDataFolder(), "content"));
    }

    public String getAppDataKioskFolder() {
        return folder(new File(getDataDir(), "kiosk"));
    }

    public String getAppDataSharedFolder() {
        return folder(new File(getDataDir(), "shared"));
    }

    public String getScriptFolder() {
        return folder(new File(getDataDir(), "script"));
    }

    public String getExternalStorageDirectory() {
        return folder(android.os.Environment.getExternalStorageDirectory());
    }

    /**
     * The path with its folder tokens, such as "%tmp%" or "%sdcard%", replaced by the folders
     * they stand for; a token's case does not matter.
     */
    public String getRealPath(final String path) {
        String result = path;
        result = replaceToken(result, "%tmp%", getAppDataTmpFolder());
        result = replaceToken(result, "%appdata%", getAppDataFolder());
        result = replaceToken(result, "%pkg%", getAppDataPkgFolder());
        result = replaceToken(result, "%script%", getScriptFolder());
        result = replaceToken(result, "%content%", getAppContentFolder());
        result = replaceToken(result, "%sdcard%", getExternalStorageDirectory());
        return result;
    }

    private static String replaceToken(final String path, final String token, final String folder) {
        final int start = path.toLowerCase(Locale.US).indexOf(token);
        if (start < 0) {
            return path;
        }
        String rest = path.substring(start + token.length());
        if (rest.startsWith("/") || rest.startsWith("\\")) {
            rest = rest.substring(1);
        }
        return path.substring(0, start) + folder + rest;
    }

    private File getDataDir() {
        return context.getFilesDir().getParentFile();
    }

    private static String folder(final File folder) {
        folder.mkdirs();
        return folder.getPath() + File.separator;
    }
}
