/*
 * Stand-in for LG's MDM manager, which LG firmware provides and AOSP and Robolectric lack. It
 * reports the MDM version a test or a run sets; while none is set the device has no LG MDM.
 */
package com.lge.mdm;

public class LGMDMManager {
    private static final LGMDMManager INSTANCE = new LGMDMManager();
    private static String mdmVersion;

    private LGMDMManager() {
    }

    public static LGMDMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the version the device reports, such as "2.0", or null for a device without LG MDM.
     */
    public static void setMDMVersion(String version) {
        mdmVersion = version;
    }

    public String getMDMVersion() {
        return mdmVersion;
    }
}
