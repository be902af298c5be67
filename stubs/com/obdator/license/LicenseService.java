/*
 * Stand-in for the licence service of the anti-malware engine's maker, which the engine's
 * products reach over the network. There is no licence server behind it, so it refuses every
 * activation.
 */
package com.obdator.license;

import android.content.Context;

public final class LicenseService {
    private LicenseService() {
    }

    public static void activate(Context context, String product) {
        throw new SecurityException("Licence activation refused for " + product);
    }
}
