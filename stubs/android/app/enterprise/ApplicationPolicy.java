/*
 * Stand-in for the application policy of Samsung's enterprise SDK, which Samsung firmware provides
 * and AOSP and Robolectric lack. The device's EnterpriseDeviceManager hands out one instance. It
 * keeps whether YouTube, the Android browser and the Android market are enabled, all enabled at
 * first.
 */
package android.app.enterprise;

public class ApplicationPolicy {
    private boolean youTubeEnabled = true;
    private boolean androidBrowserEnabled = true;
    private boolean androidMarketEnabled = true;

    public void disableYouTube() {
        youTubeEnabled = false;
    }

    public void enableYouTube() {
        youTubeEnabled = true;
    }

    public boolean isYouTubeEnabled() {
        return youTubeEnabled;
    }

    public void disableAndroidBrowser() {
        androidBrowserEnabled = false;
    }

    public void enableAndroidBrowser() {
        androidBrowserEnabled = true;
    }

    public boolean isAndroidBrowserEnabled() {
        return androidBrowserEnabled;
    }

    public void disableAndroidMarket() {
        androidMarketEnabled = false;
    }

    public void enableAndroidMarket() {
        androidMarketEnabled = true;
    }

    public boolean isAndroidMarketEnabled() {
        return androidMarketEnabled;
    }

    private final java.util.Set<String> disabledApplications = new java.util.HashSet<>();
    private final java.util.Set<String> uninstallationDisabled = new java.util.HashSet<>();

    public synchronized boolean setDisableApplication(String packageName) {
        return disabledApplications.add(packageName);
    }

    public synchronized boolean setEnableApplication(String packageName) {
        return disabledApplications.remove(packageName);
    }

    public synchronized boolean getApplicationStateEnabled(String packageName) {
        return !disabledApplications.contains(packageName);
    }

    public synchronized void setApplicationUninstallationDisabled(String packageName) {
        uninstallationDisabled.add(packageName);
    }

    public synchronized void setApplicationUninstallationEnabled(String packageName) {
        uninstallationDisabled.remove(packageName);
    }

    public synchronized boolean getApplicationUninstallationEnabled(String packageName) {
        return !uninstallationDisabled.contains(packageName);
    }
}
