package net.quaritor.mobicontrol.lockdown;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * Answers the autolaunch activation, which the lockdown manager sends when the kiosk starts or
 * switches profile: the kiosk screen gets the current profile's page to show, on the main thread.
 */
@SubscribeTo(destinations = Messages.Destinations.LOCKDOWN_AUTOLAUNCH)
public class LockdownAutoLaunchListener implements MessageListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LockdownStorage lockdownStorage;
    private final MessageBus messageBus;

    @Inject
    public LockdownAutoLaunchListener(LockdownStorage lockdownStorage, MessageBus messageBus) {
        this.lockdownStorage = lockdownStorage;
        this.messageBus = messageBus;
    }

    @Override
    public void receive(Message message) {
        if (message.isSameAction(Messages.Actions.ACTIVATE)) {
            final Bundle extras = new Bundle();
            extras.putString("uri", lockdownStorage.getCurrentProfile().getPage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageBus.sendMessageSilently(Message.forDestinationAndAction(
                            Messages.Destinations.LOCKDOWN_AUTOLAUNCH, Messages.Actions.APPLY_CONFIG, extras));
                }
            });
        }
    }
}
