/*
 * Stand-in for the application policy of Samsung's enterprise SDK, which Samsung firmware provides
 * and AOSP and Robolectric lack. The device's EnterpriseDeviceManager hands out one instance. It
 * keeps whether YouTube, the Android browser and the Android market are enabled, all enabled at
 * first, and the launch, install and uninstall states it is given for each package, with the
 * packages it was asked to install, uninstall, stop or wipe. Installed and running packages and
 * application names come from the device's package and activity managers; it reports no resource
 * usage.
 */
package android.app.enterprise;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApplicationPolicy {
    private final Context context;
    private boolean youTubeEnabled = true;
    private boolean androidBrowserEnabled = true;
    private boolean androidMarketEnabled = true;
    private final Set<String> launchDisabled = new LinkedHashSet<>();
    private final Set<String> installationDisabled = new LinkedHashSet<>();
    private final Set<String> uninstallationDisabled = new LinkedHashSet<>();
    private final List<String> installedFiles = new ArrayList<>();
    private final Set<String> uninstalledPackages = new LinkedHashSet<>();
    private final Set<String> stoppedPackages = new LinkedHashSet<>();
    private final Set<String> wipedPackages = new LinkedHashSet<>();

    public ApplicationPolicy(Context context) {
        this.context = context;
    }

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

    public boolean getApplicationStateEnabled(String packageName) {
        return !launchDisabled.contains(packageName);
    }

    public boolean getApplicationUninstallationEnabled(String packageName) {
        return !uninstallationDisabled.contains(packageName);
    }

    public boolean installApplication(String apkFilePath, boolean installOnSdCard) {
        installedFiles.add(apkFilePath);
        return true;
    }

    public boolean updateApplication(String apkFilePath) {
        installedFiles.add(apkFilePath);
        return true;
    }

    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        uninstalledPackages.add(packageName);
        return true;
    }

    public boolean isApplicationInstalled(String packageName) {
        if (uninstalledPackages.contains(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isApplicationRunning(String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String name : process.pkgList) {
                        if (packageName.equals(name)) {
                            return !stoppedPackages.contains(packageName);
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean setEnableApplication(String packageName) {
        return launchDisabled.remove(packageName);
    }

    public boolean setDisableApplication(String packageName) {
        return launchDisabled.add(packageName);
    }

    public void setApplicationInstallationEnabled(String packageName) {
        installationDisabled.remove(packageName);
    }

    public void setApplicationInstallationDisabled(String packageName) {
        installationDisabled.add(packageName);
    }

    public void setApplicationUninstallationEnabled(String packageName) {
        uninstallationDisabled.remove(packageName);
    }

    public void setApplicationUninstallationDisabled(String packageName) {
        uninstallationDisabled.add(packageName);
    }

    /**
     * The managed record of the package, or an empty array for a package with no state kept.
     */
    public ManagedAppInfo[] getManagedApplicationStatus(String packageName) {
        if (!launchDisabled.contains(packageName) && !installationDisabled.contains(packageName)
                && !uninstallationDisabled.contains(packageName)) {
            return new ManagedAppInfo[0];
        }
        ManagedAppInfo info = new ManagedAppInfo();
        info.mAppPkg = packageName;
        info.mAppDisabled = launchDisabled.contains(packageName) ? 1 : 0;
        info.mAppUninstallationDisabled = uninstallationDisabled.contains(packageName) ? 1 : 0;
        return new ManagedAppInfo[]{info};
    }

    public boolean wipeApplicationData(String packageName) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        wipedPackages.add(packageName);
        return true;
    }

    public boolean deleteManagedAppInfo(String packageName) {
        boolean kept = launchDisabled.remove(packageName);
        kept |= installationDisabled.remove(packageName);
        kept |= uninstallationDisabled.remove(packageName);
        return kept;
    }

    public boolean stopApp(String packageName) {
        if (!isApplicationRunning(packageName)) {
            return false;
        }
        stoppedPackages.add(packageName);
        return true;
    }

    public List<AppInfo> getMostCpuUsageApps(int appCount, boolean showAllProcesses) {
        return new ArrayList<>();
    }

    public String getApplicationName(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public long getApplicationMemoryUsage(String packageName) {
        return 0;
    }

    public long getApplicationCacheSize(String packageName) {
        return 0;
    }

    public long getApplicationCodeSize(String packageName) {
        return 0;
    }

    public long getApplicationDataSize(String packageName) {
        return 0;
    }

    public long getApplicationCpuUsage(String packageName) {
        return 0;
    }
}
