package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Asks the user to activate the device admin, through the "&lt;package&gt;.DEVICE_ADMIN" screen,
 * when the agent or the device-admin pending action requests it; removes the admin on request.
 */
@SubscribeTo(destinations = {
        Messages.Destinations.ENABLE_DEVICE_ADMIN,
        Messages.Destinations.DISABLE_DEVICE_ADMIN,
        Messages.Destinations.PENDING_ACTION_DEVICE_ADMIN })
public class DeviceAdminLifecycleListener implements MessageListener {
    private final Context context;
    private final DeviceAdministrationManager administrationManager;
    private final Logger logger;

    @Inject
    public DeviceAdminLifecycleListener(final Context context, final DeviceAdministrationManager administrationManager, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(administrationManager, "administrationManager parameter can't be null.");
        this.context = context;
        this.administrationManager = administrationManager;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[DeviceAdminLifecycleListener][receive] - message: %s", message);
        if (message.isSameDestination(Messages.Destinations.DISABLE_DEVICE_ADMIN)) {
            administrationManager.disableAdmin();
        } else if (!administrationManager.isAdminActive()) {
            final Intent intent = new Intent(context.getPackageName() + ".DEVICE_ADMIN");
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
