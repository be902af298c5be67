package net.quaritor.mobicontrol.packager;

import android.util.Log;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

/**
 * Installs a package when its install schedule fires.
 */
public class PackageInstallScheduleListener implements ScheduleListener {
    private final String packageName;
    private final SotiPackageManager packageManager;

    public PackageInstallScheduleListener(final String packageName, final SotiPackageManager packageManager) {
        this.packageName = packageName;
        this.packageManager = packageManager;
    }

    @Override
    public void onSchedule() {
        try {
            packageManager.install(packageName, false);
        } catch (MobiControlException e) {
            Log.e("soti", String.format("[PackageInstallScheduleListener][onSchedule] cannot install %s", packageName), e);
        }
    }
}
