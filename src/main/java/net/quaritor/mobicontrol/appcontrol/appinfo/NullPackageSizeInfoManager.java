/*
 * Fallback size manager returning one shared all-zero ApplicationSizeInfo for every package, so it
 * never yields null.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

public class NullPackageSizeInfoManager implements PackageSizeInfoManager {
    private static final ApplicationSizeInfo NULL =
            new ApplicationSizeInfo(0, 0, 0);

    @Override
    public ApplicationSizeInfo getPackageInfo(String packageName) {
        return NULL;
    }
}
