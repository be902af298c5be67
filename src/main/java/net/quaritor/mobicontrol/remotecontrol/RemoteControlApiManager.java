package net.quaritor.mobicontrol.remotecontrol;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * Finds the remote-control APIs the device offers. A Samsung device with Samsung's enterprise SDK
 * carries its own remote control; without it the device offers none.
 */
public final class RemoteControlApiManager {
    private static final String SAMSUNG = "samsung";
    private static final String SAMSUNG_ENTERPRISE_CLASS = "android.app.enterprise.EnterpriseDeviceManager";

    private RemoteControlApiManager() {
    }

    /**
     * The most capable API of {@link #getListOfSupportedRemoteControlApi()}.
     */
    public static RcApi getCurrentRemoteControlApi() {
        final List<RcApi> supported = getListOfSupportedRemoteControlApi();
        return supported.get(supported.size() - 1);
    }

    /**
     * Always starts with NONE.
     */
    public static List<RcApi> getListOfSupportedRemoteControlApi() {
        final List<RcApi> result = new ArrayList<RcApi>();
        result.add(RcApi.NONE);
        if (SAMSUNG.equalsIgnoreCase(OsVersion.getManufacturerName()) && isClassPresent(SAMSUNG_ENTERPRISE_CLASS)) {
            result.add(RcApi.SAMSUNG_RC_V1);
        }
        return result;
    }

    private static boolean isClassPresent(final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
