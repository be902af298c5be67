/*
 * Keeps the device-admin pending action in step with admin state. Adding stores a newly built
 * DeviceAdminPendingAction in the pending-action manager. Removing deletes every entry of type
 * DEVICE_ADMIN. As a bus listener it removes the entry on the onEnabled destination, which
 * DefaultDeviceAdminHelper sends on activation, and adds one on onEnableCanceled. DeviceAdmin also
 * calls addNotification directly when the admin is disabled.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Responsible for adding and removing pending action notifications. This class is also responsible
 * for listening for messages and properly calling the add and remove notification methods.
 */
@SubscribeTo(destinations = {
        "net.quaritor.mobicontrol.admin.onEnabled",
        "net.quaritor.mobicontrol.admin.onEnableCanceled"
})
public class DeviceAdminNotificationManager extends BaseNotificationManager implements AdminNotificationManager, MessageListener {

    /**
     * Create the notification manager.
     *
     * @param context              {@link Context}
     * @param logger               {@link Logger}
     * @param pendingActionManager {@link PendingActionManager}
     */
    @Inject
    public DeviceAdminNotificationManager(final Context context, final Logger logger, final PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    @Override
    public void addNotification() {
        // Each call builds a new pending action from the current context, so its title and
        // description strings are read again every time.
        PendingAction pendingAction = createPendingAction(getContext());
        getPendingActionManager().add(pendingAction);
    }

    @Override
    public void removeNotification() {
        // Deletion is by type, not by instance, so all device-admin entries go however many times
        // addNotification ran.
        getPendingActionManager().deleteByType(PendingActionType.DEVICE_ADMIN);
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {

        // Only the two subscribed destinations are acted on; any other message falls through both
        // branches and is ignored.
        if (message.isSameDestination("net.quaritor.mobicontrol.admin.onEnabled")) {
            removeNotification();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.admin.onEnableCanceled")) {
            addNotification();
        }
    }

    private static PendingAction createPendingAction(final Context context) {
        return new DeviceAdminPendingAction(context);
    }
}
