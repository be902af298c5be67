/*
 * Starts the main service after the device boots. Each broadcast is injected, then handed to a
 * one-off single-thread executor, so the work runs off the broadcast thread. A boot-completed
 * intent marks boot done, posts a reboot notice on the message bus and schedules a delayed service
 * start. A later media-mounted intent on the same instance cancels that timer and starts the
 * service at once. Both paths go through a synchronized method guarded by isStartedService, so
 * this instance starts the service at most once.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.encryption.EncryptionPolicyNotificationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

public class BootCompleteReceiver extends DelayedBroadcastReceiver {

	@Inject
	private DeviceAdministrationManager deviceAdministrationManager;
	
    @Inject
    private AdminModeDirector adminModeDirector;

    @Inject
    private Logger logger;

    @Inject
    private StartServiceDelayProvider startServiceDelayProvider;

    @Inject
    private EncryptionPolicyNotificationManager encryptionPolicyNotificationManager;

    @Inject
    private MessageBus messageBus;

    /**
     * Set only by the boot-completed branch; the media-mounted branch requires it, so a
     * media-mounted intent seen first by this instance is ignored.
     */
    private boolean isBootUpCompleted;
    private boolean isStartedService;
    /**
     * One timer per instance. A java.util.Timer cannot schedule again once cancelled, so after
     * either path cancels it no new delayed start can be queued here.
     */
    private final Timer serviceDelayTimer = new Timer();

	@Override
	public void onProcess(final Context context, final Intent intent) {
        // The receiver is not built by the injector, so every @Inject field stays null until this
        // call fills it.
        BaseApplication.getInjector().injectMembers(this);
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                Log.w("soti", String.format("[%s] | on receive [%s] ", Thread.currentThread().getName(), intent));
                processInternal(context, intent);
            }
        });
        // shutdown lets the queued task finish and then lets the executor's thread end, so a new
        // thread is not left idle per broadcast.
        executorService.shutdown();
    }

    private void processInternal(final Context context, Intent intent) {
        BaseApplication.getInjector().injectMembers(this);
        // Fails fast before any bus message is sent if injection left these fields empty.
        Assert.notNull(deviceAdministrationManager, "deviceAdministrationManager parameter can't be null.");
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
		
		logger.info("[BootCompleteReceiver] %s", intent);
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            isBootUpCompleted = true;
            logger.debug("[BootCompleteReceiver][onProcess] Device booted");
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.service.reboot_done");

            // The delay comes from the bound provider. With StartServiceDelayProviderGeneral it is
            // 10000 ms, so the service starts ten seconds after boot unless media mounts first.
            serviceDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startMobiControlService(context);
                    // Cancelling after the single run lets the timer's background thread end.
                    serviceDelayTimer.cancel();
                }
            }, startServiceDelayProvider.getDelay());
        } else if (isBootUpCompleted && !isStartedService && intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            logger.debug("[BootCompleteReceiver][onProcess] HEY, WE'RE STARTING!!!");
            // Cancelling first drops the pending delayed start. If that task is already running,
            // the isStartedService check still blocks a second start.
            serviceDelayTimer.cancel();
            startMobiControlService(context);
        }
	}

    /**
     * Synchronized because the timer thread and the executor thread can both reach here; the flag
     * is set before startService, so the second caller does nothing.
     */
    private synchronized void startMobiControlService(Context context) {
        if (!isStartedService) {
            isStartedService = true;
            Intent serviceLauncher = new Intent(context, MobiControlService.class);
            context.startService(serviceLauncher);

            logger.info("[BootCompleteReceiver] ****** Service loaded at startup *********");

            // Sent only after startService has been requested, and only on the path that actually
            // started it.
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.service.reboot_mode_started");
        }
    }
}
