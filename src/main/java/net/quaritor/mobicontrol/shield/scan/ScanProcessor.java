/*
 * Runs malware scans on a schedule and on request. The base schedule processor is built with
 * ScanStorage and the antivirus license activator, and this class overrides its handleSchedule
 * hook so that the hook starts a scan through ScanManager. requestScan is the on-demand entry
 * point that ScanCommand calls.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;

public class ScanProcessor extends BaseScheduleProcessor<ScanStorage> {

    private final ScanManager scanManager;

    @Inject
    public ScanProcessor(final Scheduler scheduler, final ScanStorage scanStorage, final ScanManager scanManager, @Antivirus final LicenseActivator licenseActivator, final MessageBus messageBus, final
                         AdminContext context, final Context applicationContext, final Executor background, final Logger logger) {
        super(scheduler, scanStorage, licenseActivator, messageBus, context, applicationContext, background, logger);
        this.scanManager = scanManager;
    }

    @Override
    protected void handleSchedule() {
        scanManager.scan();
    }

    public void requestScan() {
        getLogger().debug("[ScanProcessor][requestScan] - begin");
        // The request goes through the inherited handleScheduleInternal rather than calling
        // handleSchedule or scanManager.scan directly.
        handleScheduleInternal();
        getLogger().debug("[ScanProcessor][requestScan] - end");
    }
}
