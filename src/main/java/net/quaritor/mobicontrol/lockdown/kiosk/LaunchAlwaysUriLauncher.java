/*
 * Opens an installed app from a URI whose host is the package name and whose optional path names
 * an activity. With no path it asks the package manager for the package's launch intent. With a
 * path it joins host and path into "package/class" form and starts that component as
 * MAIN/LAUNCHER. Failures are wrapped in NoDefaultActivityException or ActivityNotFoundException,
 * shown as a toast, and rethrown. Intents go through UriLauncher.launchIntent, which adds this
 * class's flags, including CLEAR_TOP.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.lockdown.exceptions.ActivityNotFoundException;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.lockdown.exceptions.NoDefaultActivityException;

public class LaunchAlwaysUriLauncher extends UriLauncher {
    /**
     * Scheme key under which GenericUriLauncherListProvider registers this launcher.
     */
    public static final String NAME = "launchalways";
    private final PackageManager packageManager;

    public LaunchAlwaysUriLauncher(Context context, PackageManager packageManager) {
        super(context);
        this.packageManager = packageManager;
    }

    @Override
    public boolean launch(Uri commandUrl) throws KioskException {
        // Returns true on success; every failure is rethrown instead of returning false.
        try {
            doLaunch(commandUrl);
            return true;
        } catch (NoDefaultActivityException e) {
            showToast(getContext().getString(R.string.str_package_not_found));
            throw e;
        } catch (ActivityNotFoundException e) {
            showToast(getContext().getString(R.string.str_activity_not_found));
            throw e;
        }
    }

    private void doLaunch(Uri commandUrl) throws NoDefaultActivityException, ActivityNotFoundException {
        final String packageName = commandUrl.getHost();
        final String activityName = commandUrl.getPath();
        Log.d("SOTI", "package: " + packageName + " activity: " + activityName);
        if (TextUtils.isEmpty(activityName)) {
            startDefaultActivity(packageName);
        } else {
            startActivity(packageName + activityName);
        }
    }

    private void startActivity(String activityName) throws ActivityNotFoundException {
        Intent applicationStartIntent = new Intent(Intent.ACTION_MAIN);
        applicationStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ComponentName activityCN = ComponentName.unflattenFromString(activityName);
        applicationStartIntent.setComponent(activityCN);
        // Any exception from starting the component, including an unresolvable one, becomes
        // ActivityNotFoundException.
        try {
            launchIntent(applicationStartIntent);
        } catch (Exception ex) {
            throw new ActivityNotFoundException(ex);
        }
    }

    private void startDefaultActivity(String packageName) throws NoDefaultActivityException {
        try {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity. launchIntent then fails on the null intent, and the catch below turns that
            // into NoDefaultActivityException.
            Intent applicationStartIntent = packageManager.getLaunchIntentForPackage(packageName);
            launchIntent(applicationStartIntent);
        } catch (Exception e) {
            throw new NoDefaultActivityException(packageName, e);
        }
    }
}
