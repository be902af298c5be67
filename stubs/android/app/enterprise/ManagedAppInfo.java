/*
 * Stand-in for the managed-application record of Samsung's enterprise SDK, which Samsung firmware
 * provides and AOSP and Robolectric lack: the states the application policy keeps for one package,
 * 1 for disabled and 0 for enabled.
 */
package android.app.enterprise;

public class ManagedAppInfo {
    public String mAppPkg;
    public int mAppDisabled;
    public int mAppUninstallationDisabled;
}
