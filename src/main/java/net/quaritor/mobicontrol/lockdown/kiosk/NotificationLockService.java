/*
 * Keeps the notification bar shut by collapsing it every 100 ms on a timer.
 * collapseNotificationBar starts the timer once, and only after a trial collapse succeeds.
 * uncollapseNotificationBar cancels and clears the timer and task, so a later start builds a new
 * timer. Both methods are synchronized on the instance, so a start and a stop never interleave.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.lockdown.LockdownNotificationManager;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Notification lock service starts a timer to repeatedly collapse the notification bar
 */
public class NotificationLockService {
    /**
     * 1 * 100 gives 100 ms between collapses; the first collapse runs with zero delay.
     */
    private static final int POLL_PERIOD_MILLIS = 1 * 100;

    private final LockdownNotificationManager notificationManager;
    private final Provider<Timer> timerProvider;
    private final Logger logger;

    private Timer timer;
    private TimerTask task;

    @Inject
    public NotificationLockService(final LockdownNotificationManager notificationManager,
                                   final Provider<Timer> timerProvider, Logger logger) {
        this.notificationManager = notificationManager;
        this.timerProvider = timerProvider;
        this.logger = logger;
    }

    /**
     * Start notification lock service
     */
    public synchronized void collapseNotificationBar() {
        // A non-null timer means the service is running, so repeated calls only log.
        if (timer != null) {
            logger.debug("Collapse notification panel service already running - leaving");
            return;
        }

        // The trial collapse runs on the caller's thread. If it throws, the error is logged and no
        // timer is started.
        if (!isAbleToCollapseNotificationBar()) {
            return;
        }

        // A new Timer is taken from the provider on each start, because a cancelled
        // java.util.Timer cannot schedule further tasks.
        timer = timerProvider.get();
        timer.schedule(task = new TimerTask() {
                           @Override
                           public void run() {
                               notificationManager.collapseNotificationBar();
                           }
                       }, 0,
                POLL_PERIOD_MILLIS);

        logger.debug("Collapse notification panel service started");
    }

    private boolean isAbleToCollapseNotificationBar() {
        boolean result = true;
        try {
            notificationManager.collapseNotificationBar();
        } catch (Exception e) {
            logger.error("Collapse notification panel service cannot run on this device", e);
            result = false;
        }

        return result;
    }

    /**
     * Stop notification lock service
     */
    public synchronized void uncollapseNotificationBar() {
        // When not running, both checks skip and only the log line runs, so stop may be called any
        // number of times.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        logger.debug("Collapse notification panel service stopped");
    }
}
