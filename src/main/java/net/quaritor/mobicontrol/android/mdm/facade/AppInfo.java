package net.quaritor.mobicontrol.android.mdm.facade;

/**
 * One application's share of a resource (CPU in percent) as the application policy reports it.
 */
public class AppInfo {
    private final String packageName;
    private final double usage;

    public AppInfo(final String packageName, final double usage) {
        this.packageName = packageName;
        this.usage = usage;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getUsage() {
        return usage;
    }
}
