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

    @Nullable
    public MessageEntryItem getItem(final String id) {
        return messageStorage.getItem(id);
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
