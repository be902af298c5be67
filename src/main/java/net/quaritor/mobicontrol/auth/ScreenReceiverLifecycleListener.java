package net.quaritor.mobicontrol.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * Once the agent has started, tells the bus each time the user unlocks the device
 * (USER_PRESENT); stops at shutdown.
 */
@SubscribeTo(destinations = {
        Messages.Destinations.LIFECYCLE_POST_STARTUP,
        Messages.Destinations.LIFECYCLE_SHUTDOWN })
public class ScreenReceiverLifecycleListener implements MessageListener {
    private final Context context;
    private final MessageBus messageBus;
    private final Logger logger;
    private BroadcastReceiver receiver;

    @Inject
    public ScreenReceiverLifecycleListener(final Context context, final MessageBus messageBus, final Logger logger) {
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public synchronized void receive(final Message message) throws MessageListenerException {
        if (message.isSameDestination(Messages.Destinations.LIFECYCLE_POST_STARTUP)) {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        logger.debug("[ScreenReceiverLifecycleListener][onReceive] %s", intent);
                        messageBus.sendMessageSilently(Messages.Destinations.USER_PRESENT);
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
            }
        } else if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
