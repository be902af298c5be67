package net.quaritor.mobicontrol.messagebus;

import android.os.Bundle;

/**
 * A message on the bus: a destination, an optional action and extra data.
 */
public class Message {
    private final String destination;
    private final String action;
    private final Bundle extraData;

    public Message(final String destination, final String action, final Bundle extraData) {
        this.destination = destination;
        this.action = action;
        this.extraData = extraData == null ? new Bundle() : extraData;
    }

    public static Message forDestination(final String destination) {
        return new Message(destination, null, null);
    }

    public static Message forDestinationAndAction(final String destination, final String action) {
        return new Message(destination, action, null);
    }

    public static Message forDestinationAndAction(final String destination, final String action, final Bundle extraData) {
        return new Message(destination, action, extraData);
    }

    public String getDestination() {
        return destination;
    }

    public String getAction() {
        return action;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    public boolean isSameDestination(final String otherDestination) {
        return destination != null && destination.equals(otherDestination);
    }

    public boolean isSameAction(final String otherAction) {
        return action != null && action.equals(otherAction);
    }

    @Override
    public String toString() {
        return "Message{destination='" + destination + "', action='" + action + "', extras=" + extraData + '}';
    }
}
