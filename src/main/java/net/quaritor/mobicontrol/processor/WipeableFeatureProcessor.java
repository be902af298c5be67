package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * A feature processor whose settings come off the device when the feature is rolled back.
 */
@SubscribeTo(destinations = Messages.Destinations.FEATURE)
public abstract class WipeableFeatureProcessor implements FeatureProcessor, MessageListener {
    @Override
    public void receive(final Message message) throws MessageListenerException {
        if (message.isSameDestination(Messages.Destinations.FEATURE) && message.isSameAction(Messages.Actions.ROLLBACK)) {
            try {
                wipe();
            } catch (final FeatureProcessorException e) {
                throw new MessageListenerException("Feature rollback failed", e);
            }
        }
    }
}
