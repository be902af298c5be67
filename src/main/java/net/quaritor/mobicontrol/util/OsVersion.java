package net.quaritor.mobicontrol.util;

import android.os.Build;

/**
 * Facts about the running device.
 */
public final class OsVersion {
    private OsVersion() {
    }

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
