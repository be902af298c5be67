package net.quaritor.mobicontrol.pendingaction;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Something the user still has to do, such as activating the device admin or changing the
 * password. Acting on it sends its message on the bus. The id is given when it is stored.
 */
public class PendingAction {
    private final PendingActionType type;
    private final String title;
    private final String description;
    private final Message message;
    private int priority;
    private String id;

    public PendingAction(final PendingActionType type, final String title, final String description, final Message message) {
        Assert.notNull(type, "type parameter can't be null.");
        Assert.notNull(message, "message parameter can't be null.");
        this.type = type;
        this.title = title;
        this.description = description;
        this.message = message;
        this.priority = type.getPriority();
    }

    public PendingActionType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Message getMessage() {
        return message;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Sorts this action apart from the default priority of its type.
     */
    public void modifyPriority(final int priority) {
        this.priority = priority;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.format("PendingAction{id=%s, type=%s, title=%s, priority=%s, message=%s}", id, type, title, priority, message);
    }
}
