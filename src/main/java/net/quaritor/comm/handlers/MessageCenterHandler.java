package net.quaritor.comm.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMessageCenterMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagecenter.MessageManager;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

/**
 * Puts a text the server sends into the message center, unread, and tells the user with a
 * notification whose tap opens the agent.
 */
public class MessageCenterHandler extends MessageHandlerBase<CommMessageCenterMsg> {
    static final int MESSAGE_NOTIFICATION_ID = 0x7C02;

    private final Context context;
    private final MessageManager messageManager;
    private final NotificationMessageManager notificationMessageManager;

    @Inject
    public MessageCenterHandler(final OutgoingConnection connection, final Logger logger, final Context context,
                                final MessageManager messageManager,
                                final NotificationMessageManager notificationMessageManager) {
        super(connection, logger);
        this.context = context;
        this.messageManager = messageManager;
        this.notificationMessageManager = notificationMessageManager;
    }

    @Override
    public void handle(final CommMessageCenterMsg msg) throws CommException {
        getLogger().info("[MessageCenterHandler][handle] message from the server: %s", msg.getText());
        messageManager.store(new MessageEntryItem(msg.getText(), new Date(), false, 0, 0));

        final Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationMessageManager.publish(NotificationMessage.builder()
                .withId(MESSAGE_NOTIFICATION_ID)
                .withTitle(context.getString(R.string.message_center_title))
                .withMessage(msg.getText())
                .withIntent(intent)
                .shouldAutoCancel()
                .shouldSound()
                .build());
        if (msg.isRequest()) {
            sendResponse(msg);
        }
    }
}
