package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;

import net.quaritor.mobicontrol.logging.Logger;

public class Enterprise30SdCardManager extends Enterprise22SdCardManager {

    public Enterprise30SdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }

    @Override
    public boolean isStorageEmulated() throws SdCardException {
        return Environment.isExternalStorageEmulated();
    }
}
