/*
 * Stand-in for the application usage record of Samsung's enterprise SDK, which Samsung firmware
 * provides and AOSP and Robolectric lack: a package and its share of the CPU in percent.
 */
package android.app.enterprise;

public class AppInfo {
    public String mPackageName;
    public double mUsage;
}
