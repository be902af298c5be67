/*
 * Snapshot of one installed package (label, package name, version, APK size, running and launch
 * state) read from PackageManager and PackageInfo at construction. getInfo serializes it by
 * letting getGenericInfo add the plain fields and getManagedInfo add a flags integer, then joining
 * them with "@@". The flag bits come from the overridable isManaged and isUninstallationEnabled,
 * so subclasses can change the record without touching getInfo.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationInfo {
    private final String applicationName;
    private final String packageName;
    private final String version;
    private final long applicationSize;
    private final boolean isRunning;
    private boolean isLaunchEnabled;

    public static final String DEFAULT_STRING = "n/a";

    /**
     * Copy constructor for subclasses; it copies every field except isLaunchEnabled, which
     * therefore stays false.
     */
    protected ApplicationInfo(ApplicationInfo sotiApplicationBaseInfo) {
        this.applicationName = sotiApplicationBaseInfo.getApplicationName();
        this.packageName = sotiApplicationBaseInfo.getPackageName();
        this.version = sotiApplicationBaseInfo.getVersion();
        this.applicationSize = sotiApplicationBaseInfo.getApplicationSize();
        this.isRunning = sotiApplicationBaseInfo.isRunning();
    }

    public ApplicationInfo(PackageManager packageManager, PackageInfo packageInfo,
                           boolean isRunning, boolean isEnabled) {
        this(packageManager, packageInfo, isRunning);
        this.isLaunchEnabled = isEnabled;
    }

    public ApplicationInfo(PackageManager packageManager, PackageInfo packageInfo,
                                  boolean isRunning) {
        // A null label is stored as an empty string rather than null.
        CharSequence name = packageManager.getApplicationLabel(packageInfo.applicationInfo);
        applicationName = (name != null)
                ? name.toString()
                : "";
        packageName = packageInfo.packageName;
        // A missing versionName is reported as "n/a" so the serialized record never contains null
        // here.
        version = (packageInfo.versionName != null)
                ? packageInfo.versionName
                : DEFAULT_STRING;

        this.isRunning = isRunning;
        File file = new File(packageInfo.applicationInfo.sourceDir);
        // Size in bytes of the APK at sourceDir; File.length returns 0 when the file is missing or
        // unreadable.
        applicationSize = file.length();
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public long getApplicationSize() {
        return applicationSize;
    }

    public boolean isManaged() {
        return true;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isLaunchEnabled() {
        return isLaunchEnabled;
    }

    protected void getManagedInfo(List<String> container) {
        int flags = getFlags();
        container.add(String.valueOf(flags));
    }

    /**
     * Packs the state into bits: launch 0x01, uninstall 0x02, running 0x04, 0x08, managed 0x10.
     * Example: launch disabled and running with the defaults gives 0x02|0x04|0x08|0x10 = 0x1E =
     * 30.
     */
    protected int getFlags() {
        int flags = 0;
        flags |= isLaunchEnabled() ? 0x01 : 0;
        flags |= isUninstallationEnabled() ? 0x02 : 0;
        flags |= isRunning() ? 0x04 : 0;
        flags |= 0x08; // always set
        flags |= isManaged() ? 0x10 : 0;
        return flags;
    }

    public boolean isUninstallationEnabled(){
        return true;
    }

    public String getInfo(){
        List<String> container = new ArrayList<String>();
        getGenericInfo(container);
        getManagedInfo(container);
        StringBuilder sb = new StringBuilder();
        for (String str : container){
            if (sb.length() > 0) sb.append("@@");
            sb.append(str);
        }
        return sb.toString();

    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SotiApplicationGenericInfo [applicationName=")
                .append(getApplicationName()).append(", packageName=")
                .append(getPackageName()).append(", version=").append(getVersion())
                .append(", isManaged=").append(isManaged())
                .append(", isRunning=").append(isRunning())
                .append("isLaunchEnabled=").append(isLaunchEnabled());

        return builder.toString();
    }

    /**
     * Field order here fixes the column order of the record built by getInfo.
     */
    protected void getGenericInfo(List<String> container) {
        container.add(getApplicationName());
        container.add(getPackageName());
        container.add(getVersion());
        container.add(String.valueOf(getApplicationSize()));
    }
}
