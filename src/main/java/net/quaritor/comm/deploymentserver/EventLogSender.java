package net.quaritor.comm.deploymentserver;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * Sends the event-log entries that the agent's parts put on the bus to the deployment server's
 * event log, as notify messages; while the agent is not connected the outgoing queue drops them.
 */
@SubscribeTo(destinations = DsMessages.EVENT_LOG_DESTINATION)
public class EventLogSender implements MessageListener {
    private final OutgoingConnection connection;
    private final HardwareInfo hardwareInfo;
    private final Logger logger;

    @Inject
    public EventLogSender(final OutgoingConnection connection, final HardwareInfo hardwareInfo, final Logger logger) {
        this.connection = connection;
        this.hardwareInfo = hardwareInfo;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) {
        final String text = message.getExtraData().getString(DsMessages.TEXT);
        final McEvent event = McEvent.valueOf(message.getExtraData().getString(DsMessages.EVENT));
        try {
            if (!connection.sendMessage(new CommNotifyMsg(logger, text, hardwareInfo.getAndroidDeviceId(), event))) {
                logger.debug("[EventLogSender][receive] not connected, dropped: %s", text);
            }
        } catch (IOException e) {
            logger.error("[EventLogSender][receive] " + text, e);
        }
    }
}
