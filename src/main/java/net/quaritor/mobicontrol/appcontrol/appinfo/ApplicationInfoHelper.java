/*
 * Reads running services and tasks from ActivityManager and reduces them to package names, either
 * as one deduplicated list of every running package or as per-package lists of task and service
 * wrappers. Each query asks for at most 100 entries, so anything beyond that cap is not seen.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * Class containing common methods to collect broad information about applications.
 */
public class ApplicationInfoHelper {

    private final ActivityManager activityManager;
    /**
     * Upper bounds passed to getRunningTasks and getRunningServices; entries past these counts are
     * not returned to this class.
     */
    private static final int MAX_RUNNING_TASKS = 100;
    private static final int MAX_RUNNING_SERVICES = 100;

    @Inject
    public ApplicationInfoHelper(final ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    protected ActivityManager getActivityManager() {
        return activityManager;
    }

    /**
     * Get list of all running applications' packages.
     */
    public List<String> getRunningApplicationsPackages() {
        List<String> resultList = new ArrayList<String>();
        // Services are read first, then tasks, and both contribute package names to one list, so
        // the same package can be added several times before deduplication.
        List<ActivityManager.RunningServiceInfo> serList = getActivityManager().getRunningServices(MAX_RUNNING_SERVICES);
        Iterator<ActivityManager.RunningServiceInfo> iterator = serList.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo iter = iterator.next();
            resultList.add(iter.service.getPackageName());
        }
        // This call reads the field rather than getActivityManager(), so a subclass overriding the
        // getter changes the service query but not this task query.
        List<ActivityManager.RunningTaskInfo> tksList = activityManager.getRunningTasks(MAX_RUNNING_TASKS);
        Iterator<ActivityManager.RunningTaskInfo> taskIterator = tksList.iterator();
        while (taskIterator.hasNext()) {
            ActivityManager.RunningTaskInfo iter = taskIterator.next();
            resultList.add(iter.baseActivity.getPackageName());
        }

        // Passing the list through a HashSet removes duplicates and loses ordering, e.g. com.a
        // from a service and again from a task yields one com.a entry.
        HashSet<String> hashSet = new HashSet<String>(resultList);
        return new ArrayList<String>(hashSet);
    }

    /**
     * Get list of all running tasks of specified application.
     */
    public List<RunningTaskInfo> getRunningTasks(String packageName) {
        List<RunningTaskInfo> resultList = new ArrayList<RunningTaskInfo>();
        List<ActivityManager.RunningTaskInfo> list = getActivityManager().getRunningTasks(MAX_RUNNING_TASKS);
        for (ActivityManager.RunningTaskInfo iter : list) {
            // A task belongs to the package of its base activity, compared exactly and
            // case-sensitively.
            if (packageName.equals(iter.baseActivity.getPackageName())) {
                resultList.add(new RunningTaskInfo(iter));
            }
        }
        return resultList;
    }

    /**
     * Get list of all running services of specified application.
     */
    public List<RunningServiceInfo> getRunningServices(String packageName) {
        List<RunningServiceInfo> resultList = new ArrayList<RunningServiceInfo>();
        List<ActivityManager.RunningServiceInfo> list = getActivityManager().getRunningServices(MAX_RUNNING_SERVICES);
        for (ActivityManager.RunningServiceInfo iter : list) {
            // A service belongs to the package of its component name, matched exactly like tasks
            // above.
            if (packageName.equals(iter.service.getPackageName())) {
                resultList.add(new RunningServiceInfo(iter));
            }
        }
        return resultList;
    }
}
