/*
 * Stand-in for the licence manager of Samsung's enterprise SDK, which Samsung firmware provides
 * and AOSP and Robolectric lack. There is no licence server behind it, so it refuses every
 * activation.
 */
package android.app.enterprise.license;

import android.content.Context;

public class EnterpriseLicenseManager {
    private static EnterpriseLicenseManager instance;

    private EnterpriseLicenseManager() {
    }

    public static synchronized EnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseLicenseManager();
        }
        return instance;
    }

    public void activateLicense(String licenseKey) {
        throw new SecurityException("Licence activation refused");
    }
}
