package net.quaritor.mobicontrol.messagecenter;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

public class MessageManager {
    private final MessageStorage messageStorage;
    private final Logger logger;

    @Inject
    public MessageManager(final MessageStorage messageStorage, final Logger logger) {
        Assert.notNull(messageStorage, "messageStorage parameter can't be null.");
        this.messageStorage = messageStorage;
        this.logger = logger;
    }

    public List<MessageEntryItem> getMessages() {
        return messageStorage.getAllMessages();
    }

    public void store(final MessageEntryItem message) {
        messageStorage.store(message);
        logger.debug("[MessageManager][store] id: %s", message.getId());
    }

    /**
     * The message with this id, marked read from now on, as the user reads it; null when none has it.
     */
    @Nullable
    public MessageEntryItem getItem(final String id) {
        final MessageEntryItem item = messageStorage.getItem(id);
        if (item == null || item.isRead()) {
            return item;
        }
        final MessageEntryItem read = new MessageEntryItem(item.getText(), item.getDate(), true, item.getTimeout(),
                item.getType());
        read.setId(item.getId());
        messageStorage.store(read);
        return read;
    }

    public void deleteMessage(final String id) {
        logger.debug("[MessageManager][deleteMessage] id: %s", id);
        messageStorage.delete(id);
    }

    public void clearMessages() {
        logger.debug("[MessageManager][clearMessages]");
        messageStorage.deleteAll();
    }
}
