package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Cache, code and data sizes of an installed package.
 */
public interface PackageSizeInfoManager {
    ApplicationSizeInfo getPackageInfo(String packageName) throws ActivityManagerException;
}
