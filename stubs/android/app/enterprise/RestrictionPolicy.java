/*
 * Stand-in for the restriction policy (what the device user may change or use) of Samsung's enterprise SDK, which Samsung firmware provides and AOSP and
 * Robolectric lack. The device's EnterpriseDeviceManager hands out one instance, which keeps the
 * status-bar and settings restrictions it is given and answers from them.
 */
package android.app.enterprise;

public class RestrictionPolicy {
    private boolean statusBarExpansionAllowed = true;
    private boolean settingsChangesAllowed = true;

    public synchronized boolean allowStatusBarExpansion(boolean allow) {
        statusBarExpansionAllowed = allow;
        return true;
    }

    public synchronized boolean isStatusBarExpansionAllowed() {
        return statusBarExpansionAllowed;
    }

    public synchronized boolean allowSettingsChanges(boolean allow) {
        settingsChangesAllowed = allow;
        return true;
    }

    /**
     * The flag asks the device to tell the user when changes are blocked; the stand-in has no user
     * to tell.
     */
    public synchronized boolean isSettingsChangesAllowed(boolean showMsg) {
        return settingsChangesAllowed;
    }
}
