package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;

import net.quaritor.mobicontrol.logging.Logger;

public class Enterprise31SdCardManager extends Enterprise30SdCardManager {

    public Enterprise31SdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }
}
