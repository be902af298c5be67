package net.quaritor.mobicontrol.util;

import android.content.Context;

import java.io.File;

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

    private File getDataDir() {
        return context.getFilesDir().getParentFile();
    }

    private static String folder(final File folder) {
        folder.mkdirs();
        return folder.getPath() + File.separator;
    }
}
