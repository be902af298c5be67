/*
 * Collects process-level data from ActivityManager and passes application-level queries and stop
 * requests to the injected managers. Listing processes pairs each running app process with its
 * memory info, making one getProcessMemoryInfo call per process. For one pid, the details combine
 * its package list, memory totals per category, and any error-state record. Stopping a process
 * calls Process.killProcess directly.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug.MemoryInfo;
import android.os.Process;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessDetailsInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessInfo;
import net.quaritor.mobicontrol.util.Assert;

public class ProcessManager {
    private final ActivityManager activityManager;
    private final MdmApplicationControlManager applicationControlManager;
    private final ApplicationInfoManager applicationInfoManager;

    @Inject
    public ProcessManager(final ActivityManager activityManager,
            final MdmApplicationControlManager applicationManager,
            final ApplicationInfoManager applicationInfoManager) {
        Assert.notNull(activityManager,
                "activityManager parameter can't be null.");
        Assert.notNull(applicationManager,
                "applicationManager parameter can't be null.");
        Assert.notNull(applicationInfoManager,
                "applicationInfoManager parameter can't be null.");

        this.activityManager = activityManager;
        this.applicationControlManager = applicationManager;
        this.applicationInfoManager = applicationInfoManager;
    }

    public List<RunningProcessInfo> getRunningProcesses() {
        final List<RunningProcessInfo> resultList = new ArrayList<RunningProcessInfo>();
        final List<RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        // One memory query per process, each for a single pid, so index 0 of the result belongs to
        // that process.
        for (final RunningAppProcessInfo info : list) {
            final int[] pids = new int[] { info.pid };
            final MemoryInfo[] memoryInfoArray = activityManager
                    .getProcessMemoryInfo(pids);
            resultList.add(new RunningProcessInfo(info, memoryInfoArray[0]));
        }
        return resultList;
    }

    public RunningProcessDetailsInfo getRunningProcessDetails(final int pid) {
        // Starts empty, so a pid that is not in the running list leaves the packages unset.
        RunningProcessDetailsInfo result = new RunningProcessDetailsInfo();

        List<RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        // Stops at the first record whose pid matches.
        for (RunningAppProcessInfo iter : list) {
            if (iter.pid == pid) {
                result.setPackages(iter.pkgList);
                break;
            }
        }

        // Memory is queried even when the pid was not found above.
        final int[] pids = new int[] { pid };
        final MemoryInfo[] memoryInfoArray = activityManager
                .getProcessMemoryInfo(pids);
        // Each category sums private-dirty, PSS and shared-dirty, all in kB. For example, 100 +
        // 200 + 50 gives 350.
        result.setMemDalvik(memoryInfoArray[0].dalvikPrivateDirty
                + memoryInfoArray[0].dalvikPss
                + memoryInfoArray[0].dalvikSharedDirty);
        result.setMemNative(memoryInfoArray[0].nativePrivateDirty
                + memoryInfoArray[0].nativePss
                + memoryInfoArray[0].nativeSharedDirty);
        result.setMemOther(memoryInfoArray[0].otherPrivateDirty
                + memoryInfoArray[0].otherSharedDirty
                + memoryInfoArray[0].otherPss);

        // ActivityManager returns null when no process is in an error state, which is why the null
        // check comes before the loop.
        List<ActivityManager.ProcessErrorStateInfo> errStateProcesses = activityManager.getProcessesInErrorState();
        if (errStateProcesses != null) {
        	for (ActivityManager.ProcessErrorStateInfo iter : errStateProcesses) {
        		// Only the first matching error record is used, giving its condition, process name
        		// and long message.
        		if (iter.pid == pid) {
        			result.setCondition(iter.condition);
        			result.setCauseComponentName(iter.processName);
        			result.setConditionMsg(iter.longMsg);
        			break;
        		}
        	}
        }
        return result;
    }

    public List<RunningApplicationInfo> getRunningApplications()
            throws ActivityManagerException {
        // Delegates unchanged, so ActivityManagerException comes from the info manager.
        return applicationInfoManager.getRunningApplications();
    }

    /**
     * Return details of the running application for the given package
     * name
     *
     * @param packageName package name of the application
     * @return <code>RunningApplicationDetails</code> details struct
     */
    public RunningApplicationDetails getRunningApplicationDetails(
            final String packageName) throws ActivityManagerException {
        return applicationInfoManager.getRunningApplicationDetails(packageName);
    }

    public boolean stopApplication(final String packageName)
            throws ActivityManagerException {
        // Delegates to the control manager, which in the V2 manager calls the policy's stopApp.
        return applicationControlManager.stopApplication(packageName);
    }

    public void stopProcess(final int pid) {
        // There is no return value or check, so the caller cannot tell whether the process was
        // actually killed.
        Process.killProcess(pid);
    }
}
