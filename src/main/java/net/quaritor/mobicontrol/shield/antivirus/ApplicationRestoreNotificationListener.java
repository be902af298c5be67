package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;
import com.obdator.engine.QuarantineItem;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineManager;

/**
 * Carries out the restore pending action: restores the quarantined application it names.
 */
@SubscribeTo(destinations = Messages.Destinations.PENDING_ACTION_MALWARE_RESTORE)
public class ApplicationRestoreNotificationListener implements MessageListener {

    private final ApplicationHandler applicationHandler;
    private final QuarantineManager quarantineManager;
    private final Logger logger;

    @Inject
    public ApplicationRestoreNotificationListener(final ApplicationHandler applicationHandler,
                                                  final QuarantineManager quarantineManager,
                                                  final Logger logger) {
        this.applicationHandler = applicationHandler;
        this.quarantineManager = quarantineManager;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) {
        final String packageName = message.getExtraData().getString("applicationPackage");
        final QuarantineItem item = quarantineManager.findApplication(packageName);
        if (item == null) {
            logger.warn(String.format("[ApplicationRestoreNotificationListener][receive] - %s is not in quarantine", packageName));
            return;
        }
        applicationHandler.restore(item);
    }
}
