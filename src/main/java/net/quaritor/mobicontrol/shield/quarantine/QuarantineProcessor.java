/*
 * Runs quarantine clearing through the shared scheduled-processor base, both on schedule and on
 * request. Each run first sends a restore notification for every quarantined application and every
 * quarantined file. It then empties the quarantine and finally records the clear time in
 * QuarantineStorage, where the snapshot item reads it.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.QuarantineItem;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationNotifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileNotifier;

public class QuarantineProcessor extends BaseScheduleProcessor<QuarantineStorage> {
    private final QuarantineManager quarantineManager;
    private final MalwareApplicationNotifier malwareApplicationNotifier;
    private final MalwareFileNotifier malwareFileNotifier;

    @Inject
    public QuarantineProcessor(Scheduler scheduler, QuarantineStorage scheduleStorage,
                               @Antivirus LicenseActivator licenseActivator, MessageBus messageBus, AdminContext adminContext, Context context,
                               Logger logger, Executor executor, QuarantineManager quarantineManager, MalwareApplicationNotifier malwareApplicationNotifier,
                               MalwareFileNotifier malwareFileNotifier) {
        super(scheduler, scheduleStorage, licenseActivator, messageBus, adminContext, context, executor, logger);

        this.quarantineManager = quarantineManager;
        this.malwareApplicationNotifier = malwareApplicationNotifier;
        this.malwareFileNotifier = malwareFileNotifier;
    }

    /**
     * Manual clears go through the base class's handleScheduleInternal, so they take the same path
     * as scheduled runs. QuarantineClearCommand calls it.
     */
    public void requestQuarantineClearing() {
        getLogger().debug("[QuarantineProcessor][requestQuarantineClearing] - begin");
        handleScheduleInternal();
        getLogger().debug("[QuarantineProcessor][requestQuarantineClearing] - end");
    }

    @Override
    protected void handleSchedule() {
        processQuarantineApplications();
        processQuarantineFiles();
        quarantineManager.clear();
        getScheduleStorage().updateLastQuarantineClearDate(new Date());
    }

    /**
     * Each call to findApplications refreshes the engine list, and one notification goes out per
     * quarantined application entry.
     */
    private void processQuarantineApplications() {
        List<QuarantineItem> applications = quarantineManager.findApplications();
        for (QuarantineItem application : applications) {
            malwareApplicationNotifier.sendRestoreNotification(application);
        }
    }

    /**
     * These entries are quarantined files, despite the local variable's name, and each one gets a
     * file restore notification.
     */
    private void processQuarantineFiles() {
        List<QuarantineItem> applications = quarantineManager.findFiles();
        for (QuarantineItem application : applications) {
            malwareFileNotifier.sendRestoreNotification(application);
        }
    }
}
