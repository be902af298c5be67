/*
 * Stand-in for the multi-user manager of Samsung's enterprise SDK (MDM 4), which Samsung firmware
 * provides and AOSP and Robolectric lack. One instance per process; the device supports multiple
 * users, and the manager keeps whether they are allowed.
 */
package android.app.enterprise.multiuser;

import android.content.Context;

public class MultiUserManager {
    private static final MultiUserManager INSTANCE = new MultiUserManager();

    private boolean multipleUsersAllowed = true;

    public static MultiUserManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized boolean multipleUsersSupported() {
        return true;
    }

    public synchronized boolean multipleUsersAllowed() {
        return multipleUsersAllowed;
    }

    public synchronized boolean allowMultipleUsers(boolean allow) {
        multipleUsersAllowed = allow;
        return true;
    }
}
