package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * This Launcher will attempt to launch Application on the device. The URI host contains the package name of the Android App to launch
 */
public class LaunchUriLauncher extends LaunchAlwaysUriLauncher {
    public static final String NAME = "launch";

    public LaunchUriLauncher(Context context, PackageManager packageManager) {
        super(context, packageManager);
    }

    /**
     * Default flags only, without FLAG_ACTIVITY_CLEAR_TOP, unlike launchalways.
     */
    @Override
    protected void addFlags(Intent intentToLaunch) {
        addDefaultFlags(intentToLaunch);
    }
}
