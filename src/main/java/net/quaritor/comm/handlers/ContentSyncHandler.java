/*
 * Reacts to content sync status messages. Status 1 posts a "start" bus message with the file count
 * and total size and sets the block size; status 2 posts an "end" message with zero counts; any
 * other status goes to an Assert. Unless the message is a notify, it is then sent back as a
 * response, carrying whatever was set on it here.
 */
package net.quaritor.comm.handlers;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.CommContentSyncMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Handles messages used in content sync.
 *
 *
 */
public class ContentSyncHandler extends MessageHandlerBase<CommContentSyncMsg> {
  /**
   * 100 * 1024 = 102400 bytes, written into the reply to a start message.
   */
  private static final int MAX_BLOCK_SIZE = 100 * 1024;

  /**
   * These public keys name the bundle entries that receivers of the block_transfered message read.
   */
  public static final String TOTAL_FILES = "TotalFiles";
  public static final String TOTAL_SIZE = "TotalSize";

  private final MessageBus messageBus;

  /**
   * Initialize the handler.
   *
   * @param commQueue
   *          Communication queue to send response on
   * @param logger
   *          Logger
   * @param messageBus
   *          bus used to post content sync progress
   */
  @Inject
  public ContentSyncHandler(final OutgoingConnection commQueue, final Logger logger, final MessageBus messageBus) {
    super(commQueue, logger);
    this.messageBus = messageBus;
  }

  private void postContentSyncMessage(final String action, final int totalFiles, final long totalSize) {
    final Bundle bundle = new Bundle();
    bundle.putInt(TOTAL_FILES, totalFiles);
    bundle.putLong(TOTAL_SIZE, totalSize);
    // Start and end both go to the same destination; only the action string tells them apart.
    messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.block_transfered", action,
        bundle));
  }

  @Override
  public void handle(final CommContentSyncMsg msg) throws CommException {
    getLogger().debug("[ContentSyncHandler][handle] Got sync message wit status: %s", msg.getSyncStatus());

    final int status = msg.getSyncStatus();
    switch (status) {
      case 1:
        postContentSyncMessage("start", msg.getFileCount(), msg.getTotalSize());
        // This is set before the response below, so the reply to a start carries the 102400 block
        // size.
        msg.setBlockSize(MAX_BLOCK_SIZE);
        break;
      case 2:
        postContentSyncMessage("end", 0, 0);
        break;
      default:
        // If Assert returns after a false condition, the unknown-status message still reaches the
        // reply step below.
        Assert.isTrue(false, String.format("unknown status flag status[%d]", status));
        break;
    }
    // Notify messages get no reply; other messages go back as the same object, with the changes
    // made above.
    if (!msg.isNotify()) {
      sendResponse(msg);
    }
  }

  @Override
  public String toString() {
    return "ContentSyncHandler" + "{}";
  }
}
