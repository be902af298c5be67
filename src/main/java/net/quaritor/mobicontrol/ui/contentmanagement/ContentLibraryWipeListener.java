/*
 * Subscribes to the agent wipe destination on the message bus. On any message it deletes every
 * file, folder and stored data of the content library through the injected storage.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

@SubscribeTo(destinations = "net.quaritor.mobicontrol.agentWipe")
public class ContentLibraryWipeListener implements MessageListener {

    private ContentLibraryStorage storage;

    @Inject
    public ContentLibraryWipeListener(final ContentLibraryStorage storage) {
        this.storage = storage;
    }

    @Override
    public void receive(Message m) throws MessageListenerException {
        // The message itself is never read, so each delivery triggers a full wipe.
        storage.deleteAllFilesAndFoldersAndData();
    }
}
