/*
 * Creates the SdCardManager that fits the running platform. It picks a subclass by SDK level,
 * checking the newest level first. Below Honeycomb it chooses between two variants by inspecting
 * IMountService through reflection. The chosen manager is initialized at once. If initialization
 * fails, the error is only logged and the manager is still returned, and its base-class methods
 * call init again while the mount service is null.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.reflect.Method;

import net.quaritor.mobicontrol.device.AndroidPlatform;
import net.quaritor.mobicontrol.logging.Logger;

public class SdCardManagerProvider implements Provider<SdCardManager> {
    private final ActivityManager activityManager;
    private final Logger logger;

    @Inject
    public SdCardManagerProvider(ActivityManager activityManager, Logger logger) {
        this.activityManager = activityManager;
        this.logger = logger;
    }

    /**
     * True only when, on Gingerbread MR1 or later, IMountService has a no-argument getVolumeList
     * whose return type is String[]. A missing class or method gives false. get reaches this check
     * only below Honeycomb.
     */
    private boolean isSamsungHackedIMountService(AndroidPlatform androidPlatform) {
        boolean result = false;
        if (androidPlatform.getSdkVersion() >= AndroidPlatform.GINGERBREAD_MR1.getSdkVersion()) {
            try {
                Class<?> IMountService = Class.forName("android.os.storage.IMountService");
                Method getVolumeList = IMountService.getMethod("getVolumeList");
                Class<?> type = getVolumeList.getReturnType();
                result = type.equals(String[].class);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return result;
    }

    @Override
    public SdCardManager get() {
        AndroidPlatform androidPlatform = AndroidPlatform.getPlatform();
        SdCardManager sdCardManager;

        // The checks run from the newest level down, so the first threshold the device meets wins.
        // Example: a level at or above ICE_CREAM_SANDWICH but below JELLY_BEAN_MR1 gets
        // Enterprise40SdCardManager.
        if (androidPlatform.getSdkVersion() >= AndroidPlatform.JELLY_BEAN_MR1.getSdkVersion()) {
            sdCardManager = new Enterprise42SdCardManager(activityManager, logger);
        } else if (androidPlatform.getSdkVersion() >= AndroidPlatform.ICE_CREAM_SANDWICH.getSdkVersion()) {
            sdCardManager = new Enterprise40SdCardManager(activityManager, logger);
        } else if (androidPlatform.getSdkVersion() >= AndroidPlatform.HONEYCOMB_MR2.getSdkVersion()) {
            sdCardManager = new Enterprise32SdCardManager(activityManager, logger);
        } else if (androidPlatform.getSdkVersion() >= AndroidPlatform.HONEYCOMB_MR1.getSdkVersion()) {
            sdCardManager = new Enterprise31SdCardManager(activityManager, logger);
        } else if (androidPlatform.getSdkVersion() >= AndroidPlatform.HONEYCOMB.getSdkVersion()) {
            sdCardManager = new Enterprise30SdCardManager(activityManager, logger);
        } else if (isSamsungHackedIMountService(androidPlatform)) {
            sdCardManager = new Enterprise236SdCardManager(activityManager, logger);
        } else {
            sdCardManager = new Enterprise22SdCardManager(activityManager, logger);
        }

        try {
            sdCardManager.init();
        } catch (SdCardException e) {
            logger.error("Error initializing SD Card manager", e);
        }
        return sdCardManager;
    }
}
