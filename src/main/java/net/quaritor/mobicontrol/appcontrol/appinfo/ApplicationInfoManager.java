package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

import java.util.List;

/**
 * Running applications with their resource usage, and the details of one of them.
 */
public interface ApplicationInfoManager {
    List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException;

    RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException;
}
