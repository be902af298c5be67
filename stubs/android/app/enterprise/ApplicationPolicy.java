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
}
