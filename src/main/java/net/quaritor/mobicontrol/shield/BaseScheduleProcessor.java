package net.quaritor.mobicontrol.shield;

import android.content.Context;

import java.util.concurrent.Executor;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.comm.deploymentserver.LogLevel;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A shield job run on the schedule its storage keeps, and on request. Applying registers the
 * schedule; wiping removes it. Each run happens on the executor, under the feature's licence: when
 * the licence cannot be activated the run is skipped and the server's event log says so.
 */
public abstract class BaseScheduleProcessor<S extends BaseScheduleStorage> implements FeatureProcessor {

    private final Scheduler scheduler;
    private final S scheduleStorage;
    private final LicenseActivator licenseActivator;
    private final MessageBus messageBus;
    private final Context context;
    private final Executor executor;
    private final Logger logger;

    protected BaseScheduleProcessor(final Scheduler scheduler,
                                    final S scheduleStorage,
                                    final LicenseActivator licenseActivator,
                                    final MessageBus messageBus,
                                    final AdminContext adminContext,
                                    final Context context,
                                    final Executor executor,
                                    final Logger logger) {
        Assert.notNull(scheduler, "scheduler parameter can't be null.");
        Assert.notNull(scheduleStorage, "scheduleStorage parameter can't be null.");
        Assert.notNull(licenseActivator, "licenseActivator parameter can't be null.");

        this.scheduler = scheduler;
        this.scheduleStorage = scheduleStorage;
        this.licenseActivator = licenseActivator;
        this.messageBus = messageBus;
        this.context = context;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        doApply();
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        scheduler.remove(scheduleStorage.getSchedule().getId());
    }

    protected void doApply() throws FeatureProcessorException {
        scheduler.add(scheduleStorage.getSchedule(), new ScheduleListener() {
            @Override
            public void onSchedule() {
                handleScheduleInternal();
            }
        });
    }

    protected void handleScheduleInternal() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    licenseActivator.activateLicenseIfNeeded();
                } catch (LicenseActivationException e) {
                    logger.error(String.format("[%s][handleScheduleInternal] - licence not activated, job skipped",
                            getClass().getSimpleName()), e);
                    messageBus.sendMessageSilently(DsMessages.forEventLogMessage(
                            context.getString(R.string.license_is_not_activated), McEvent.CUSTOM_MESSAGE, LogLevel.WARNING));
                    return;
                }
                handleSchedule();
            }
        });
    }

    protected abstract void handleSchedule();

    protected Logger getLogger() {
        return logger;
    }

    protected LicenseActivator getLicenseActivator() {
        return licenseActivator;
    }

    protected S getScheduleStorage() {
        return scheduleStorage;
    }
}
