/*
 * Stand-in for the kiosk mode policy of Samsung's enterprise SDK, which Samsung firmware provides
 * and AOSP and Robolectric lack. One instance per process keeps the restrictions it is given and
 * answers from them.
 */
package android.app.enterprise.kioskmode;

import android.content.Context;

public class KioskMode {
    private static KioskMode instance;

    private boolean taskManagerAllowed = true;
    private boolean systemBarHidden;
    private boolean multiWindowModeAllowed = true;

    private KioskMode() {
    }

    public static synchronized KioskMode getInstance(Context context) {
        if (instance == null) {
            instance = new KioskMode();
        }
        return instance;
    }

    public void wipeRecentTasks() {
    }

    public synchronized void allowTaskManager(boolean allow) {
        taskManagerAllowed = allow;
    }

    public synchronized boolean hideSystemBar(boolean hide) {
        systemBarHidden = hide;
        return true;
    }

    public synchronized boolean isSystemBarHidden() {
        return systemBarHidden;
    }

    public synchronized void allowMultiWindowMode(boolean allow) {
        multiWindowModeAllowed = allow;
    }

}
