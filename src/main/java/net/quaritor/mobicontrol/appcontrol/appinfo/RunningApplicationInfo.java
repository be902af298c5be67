/*
 * Summary of one running application: package name, display label and resource usage, written out
 * in that order. The label may be null when EnterpriseApplicationInfoManager cannot resolve it.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class RunningApplicationInfo {
    private final String packageName;
    private final String appName;
    private final ApplicationResourcesUsageInfo resourcesUsageInfo;

    public RunningApplicationInfo(String packageName, String appName, ApplicationResourcesUsageInfo resourcesUsageInfo) {
        this.packageName = packageName;
        this.appName = appName;
        this.resourcesUsageInfo = resourcesUsageInfo;
    }

    /**
     * The receiver reads package name, then label, then the usage block, so this order must stay
     * fixed.
     */
    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException{
        dst.writeString(packageName);
        dst.writeString(appName);
        resourcesUsageInfo.serialize(dst);

        return dst;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public ApplicationResourcesUsageInfo getResourcesUsageInfo() {
        return resourcesUsageInfo;
    }
}
