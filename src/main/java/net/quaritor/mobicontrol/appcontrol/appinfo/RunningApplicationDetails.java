/*
 * Full detail record for one running application: size, resource usage, and its tasks and
 * services. It serializes them in that fixed order, and each list is written as an int count
 * followed by its entries.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;

public class RunningApplicationDetails {
    private final ApplicationSizeInfo applicationSizeInfo;
    private final ApplicationResourcesUsageInfo applicationResourcesUsageInfo;
    private final List<RunningTaskInfo> tasks;
    private final List<RunningServiceInfo> services;

    public RunningApplicationDetails(ApplicationSizeInfo applicationSizeInfo,
                                     ApplicationResourcesUsageInfo applicationResourcesUsageInfo,
                                     List<RunningTaskInfo> tasks, List<RunningServiceInfo> services) {
        this.applicationSizeInfo = applicationSizeInfo;
        this.applicationResourcesUsageInfo = applicationResourcesUsageInfo;
        // These are read-only views, not copies, so later changes to the caller's lists still show
        // through.
        this.tasks = Collections.unmodifiableList(tasks);
        this.services = Collections.unmodifiableList(services);
    }

    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        applicationSizeInfo.serialize(dst);
        applicationResourcesUsageInfo.serialize(dst);
        serializeTasksList(dst);
        serializeServicesList(dst);

        return dst;
    }

    /**
     * Writes the count, then each entry; e.g. two services write 2 followed by two service
     * records, and a null list writes only 0.
     */
    private void serializeServicesList(final SotiDataBuffer dst) throws IOException {
        if (services != null) {
            dst.writeInt(services.size());
            for (RunningServiceInfo task : services) {
                task.serialize(dst);
            }
        } else {
            dst.writeInt(0);
        }
    }

    /**
     * Written before the services list by serialize(), using the same count-then-entries layout.
     */
    private void serializeTasksList(final SotiDataBuffer dst) throws IOException {
        if (tasks != null) {
            dst.writeInt(tasks.size());
            for (RunningTaskInfo task : tasks) {
                task.serialize(dst);
            }
        } else {
            dst.writeInt(0);
        }
    }
}
