package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Reads the manifest of an APK file: its package name and version.
 */
public class ApkManifestReader {
    private final PackageInfo packageInfo;

    public ApkManifestReader(final Context context, final String apkFileName) {
        packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFileName, 0);
    }

    public boolean isParsedSuccessfully() {
        return packageInfo != null;
    }

    public String getPackageName() {
        return packageInfo == null ? null : packageInfo.packageName;
    }
}
