package net.quaritor.comm.communication.processing;

import java.io.IOException;
import java.util.concurrent.SynchronousQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * This is the OUT queue (send)
 * 
 * Queue to hold all message and buffers until they can be sent out. Messages are only accepted while the queue is
 * active.
 */
@Singleton
public class MCMessageQueue extends SynchronousQueue<SotiDataBuffer> implements OutgoingConnection {

  private final Logger logger;

  /**
   * Volatile so activate/deactivate from one thread is seen by threads calling sendBuffer.
   */
  private volatile boolean activeFlag;

  @Inject
  public MCMessageQueue(final Logger logger) {
    this.logger = logger;
  }

  @Override
  public void activate() {
    activeFlag = true;
  }

  @Override
  public void deactivate() {
    activeFlag = false;
  }

  /* (non-Javadoc)
   * @see net.quaritor.comm.communication.processing.OutgoingConnection#sendMessage(net.quaritor.comm.CommMsgBase) */
  @Override
  public boolean sendMessage(final CommMsgBase msg) throws IOException {
    logger.debug("[MCMessageQueue][sendMessage] ==>(send) %s", msg);
    final SotiDataBuffer buf = new SotiDataBuffer();
    msg.store(buf);
    // Rewound so the consumer reads the stored message from its start.
    buf.rewind();
    return sendBuffer(buf);
  }

  /* (non-Javadoc)
   * @see net.quaritor.comm.communication.processing.OutgoingConnection#sendBuffer(net.quaritor.comm.misc.SotiDataBuffer) */
  @Override
  public boolean sendBuffer(final SotiDataBuffer msg) throws IOException {
    boolean sent;
    try {
      // While inactive, the buffer is dropped and false is returned; no exception is thrown.
      if (activeFlag) {
        // On a SynchronousQueue, put blocks until the consumer takes this buffer.
        put(msg);
        sent = true;
      } else {
        logger.warn("[MCMessageQueue][sendBuffer] could not put message on queue");
        sent = false;
      }
    } catch (final InterruptedException e) {
      // restore the interrupted status
      Thread.currentThread().interrupt();
      // The interrupt flag is restored before wrapping, so callers further up still see the
      // interruption.
      throw new IOException("[MCMessageQueue][sendBuffer] Failed to put message to queue: " + e);
    }
    return sent;
  }

  /**
   * Sends notify message to server. This message has the notify flag set, but represents the same type as the passed
   * argument.
   *
   * @param msg
   *          message to send
   * @throws IOException
   */
  @Override
  public void sendNotify(final CommMsgBase msg) throws IOException {
    // Sets the flag on the caller's message object itself, so it stays set after this call.
    msg.setNotify();
    sendMessage(msg);
  }

}
