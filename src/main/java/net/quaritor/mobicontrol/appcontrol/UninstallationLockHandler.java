package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Locks the agent's own uninstallation while its device admin is active, and lifts the lock when
 * the user asks to disable the admin.
 */
@SubscribeTo(destinations = {
        Messages.Destinations.DEVICE_ADMINISTRATOR_ON_ENABLED,
        Messages.Destinations.DEVICE_ADMINISTRATOR_ON_DISABLE_REQUESTED })
public class UninstallationLockHandler implements MessageListener {
    private final ApplicationManager applicationManager;
    private final String agentPackageName;
    private final Logger logger;

    @Inject
    public UninstallationLockHandler(final ApplicationManager applicationManager, final Context context,
            final Logger logger) {
        Assert.notNull(applicationManager, "applicationManager parameter can't be null.");
        Assert.notNull(context, "context parameter can't be null.");
        this.applicationManager = applicationManager;
        this.agentPackageName = context.getPackageName();
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        if (message.isSameDestination(Messages.Destinations.DEVICE_ADMINISTRATOR_ON_ENABLED)) {
            logger.debug("[UninstallationLockHandler][receive] locking uninstallation of %s", agentPackageName);
            applicationManager.disableApplicationUninstallation(agentPackageName);
        } else if (message.isSameDestination(Messages.Destinations.DEVICE_ADMINISTRATOR_ON_DISABLE_REQUESTED)) {
            logger.debug("[UninstallationLockHandler][receive] unlocking uninstallation of %s", agentPackageName);
            applicationManager.enableApplicationUninstallation(agentPackageName);
        }
    }
}
