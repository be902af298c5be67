/*
 * Routes message-bus events to pending-action work. Startup and feature "apply" surface pending
 * actions and schedule the Nagger, while feature "rollback" and agent wipe clear them. Lockdown
 * toggles notification suppression, and each added action refreshes the notification and opens the
 * pending action screen. That launch is throttled by a delayed Handler message that acts as a
 * grace flag: while it sits in the queue, further additions skip the launch.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.DeviceUiDetector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * Pending action lifecycle manager.
 */
@SuppressWarnings("unused NullableProblems")
@SubscribeTo(destinations = {"net.quaritor.mobicontrol.lifecycle.post_startup",
        "net.quaritor.mobicontrol.agentWipe",
        "net.quaritor.mobicontrol.lockdown",
        "net.quaritor.mobicontrol.feature",
        "net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED"
})
public class PendingActionProcessor implements MessageListener, Handler.Callback {

    // Length of the grace period in milliseconds during which a second added action will not
    // relaunch the pending action screen.
    private static final long PENDING_ACTIVITY_DISPLAY_DELAY = 100;
    private static final int MSG_SHOW_PENDING_ACTIVITY = 1;

    private final PendingActionManager pendingActionManager;
    private final Context context;
    private final Nagger nagger;
    private final Logger logger;
    private final DeviceUiDetector deviceUiDetector;
    private final LocalBroadcastManager localBroadcastManager;
    private final Handler delayedHandler;

    @Inject
    PendingActionProcessor(final PendingActionManager pendingActionManager,
                           final Context context,
                           final Nagger nagger,
                           final Logger logger,
                           final DeviceUiDetector deviceUiDetector,
                           final Handler handler,
                           final LocalBroadcastManager localBroadcastManager) {
        this.pendingActionManager = pendingActionManager;
        this.context = context;
        this.nagger = nagger;
        this.logger = logger;
        this.deviceUiDetector = deviceUiDetector;
        this.localBroadcastManager = localBroadcastManager;

        // Binds a new Handler to the injected handler's looper with this object as callback, so
        // the delayed grace message reaches handleMessage on that looper's thread.
        delayedHandler = new Handler(handler.getLooper(), this);
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[PendingActionProcessor][receive] - begin - message: %s", message);

        if (message.isSameDestination("net.quaritor.mobicontrol.lifecycle.post_startup")) {

            // Post-startup is where the Nagger receiver gets registered, so it must arrive before
            // reminders can be delivered.
            handleStartup();

        } else if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {

            //in case we receive a agentwipe during a pending action.
            pendingActionManager.deleteAll();

        } else if (message.isSameDestination("net.quaritor.mobicontrol.feature")) {

            handleFeature(message);

        } else if (message.isSameDestination("net.quaritor.mobicontrol.lockdown")) {

            handleLockdown(message);

        } else if (message.isSameDestination("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")) {

            handleActionAdded();

        }

        logger.debug("[PendingActionProcessor][receive] - end");
    }

    private void handleStartup() {
        pendingActionManager.showActivityIfUiRequired();

        // Registered before the first check is scheduled; only broadcasters holding the named
        // permission can deliver to this receiver.
        context.registerReceiver(nagger, Nagger.getIntentFilter(), "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS", null);

        nagger.scheduleNextCheck(context);
    }

    private void handleFeature(final Message message) {
        if (message.isSameAction("rollback")) {
            // Rollback stops the Nagger and removes the notification but leaves the stored actions
            // in place.
            cancelInternal();
        } else if (message.isSameAction("apply")) {
            pendingActionManager.showActivityIfUiRequired();
            nagger.scheduleNextCheck(context);
        }
    }

    /**
     * Suppresses system notifications on phones while lockdown is started and restores them when it finishes.
     */
    private void handleLockdown(final Message message) {
        if (message.isSameAction("start")) {
            // On non-phone UIs this sets false, so starting lockdown there clears any earlier
            // suppression instead of enabling it.
            pendingActionManager.setSuppressSystemNotification(isPhoneUI());
        } else if (message.isSameAction("finish")) {
            pendingActionManager.setSuppressSystemNotification(false);
            // Finishing lockdown asks the Nagger for a speed check rather than a regular next
            // check.
            nagger.scheduleSpeedCheck(context);
        }
    }

    /**
     * Refreshes the notification and shows the pending action activity, unless it was already shown
     * within the 'grace' period of {@value #PENDING_ACTIVITY_DISPLAY_DELAY}ms.
     */
    private void handleActionAdded() {
        pendingActionManager.refreshNotificationStatus();

        logger.debug("[PendingActionProcessor][handleActionAdded] Got new action");
        // Example: two actions added 40 ms apart both refresh the notification, but only the first
        // launches the activity, because the second finds the message still queued. An action
        // added 150 ms later launches it again.
        if (delayedHandler.hasMessages(MSG_SHOW_PENDING_ACTIVITY)) {
            logger.debug("[PendingActionProcessor][handleActionAdded] Activity was just shown");
        } else {
            pendingActionManager.showPendingActionActivity();
            // Queued after the launch; its presence over the next 100 ms is the only record that
            // the screen was just shown.
            delayedHandler.sendEmptyMessageDelayed(MSG_SHOW_PENDING_ACTIVITY, PENDING_ACTIVITY_DISPLAY_DELAY);
        }
    }

    private void cancelInternal() {
        nagger.cancel();
        pendingActionManager.cancelPendingActionNotification();
    }

    private boolean isPhoneUI() {
        return deviceUiDetector.getDeviceUi() == DeviceUiDetector.DeviceUi.Phone;
    }

    @Override
    public boolean handleMessage(final android.os.Message msg) {
        if (msg.what == MSG_SHOW_PENDING_ACTIVITY) {
            logger.debug("[PendingActionProcessor][handleActionAdded] Grace period finished");
            // The firing message has already left the queue; removing any duplicates makes
            // hasMessages false from here on. Returning true marks the message handled.
            delayedHandler.removeMessages(MSG_SHOW_PENDING_ACTIVITY);
        }
        return true;
    }
}
