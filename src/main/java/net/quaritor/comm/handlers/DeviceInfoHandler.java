/*
 * Answers a device info message by refreshing the snapshot and then sending the same message back.
 * It is marked as a response if it arrived as a request. Any exception from the update or the send
 * is wrapped in a CommException.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.Snapshot;

/**
 * Handles the CommDevInfoMsg message. Updates the device snapshot and sends the message back.
 * 
 * 
 */
public class DeviceInfoHandler extends MessageHandlerBase<CommDevInfoMsg> {

  private final Snapshot snapshot;

  @Inject
  public DeviceInfoHandler(final Snapshot snapshot, final OutgoingConnection commQueue, final Logger logger) {
    super(commQueue, logger);
    this.snapshot = snapshot;
  }

  @Override
  public void handle(final CommDevInfoMsg msg) throws CommException {
    try {
      // Refresh the device snapshot
      snapshot.update();

      // A message that is not a request is still sent back, but without the response flag.
      if (msg.isRequest()) {
        msg.setResponse();
      }
      // send response back
      sendMessage(msg);
    } catch (final Exception e) {
      // Catching Exception also wraps runtime errors, so callers see only CommException.
      throw new CommException(e);
    }
  }

  @Override
  public String toString() {
    return "DeviceInfoHandler" + "{}";
  }
}
