package net.quaritor.comm.communication.processing;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * OutgoingConnection interface
 *
 */
public interface OutgoingConnection extends BlockingQueue<SotiDataBuffer> {

  /**
   * Activate the queue so it can accept sending.
   */
  public abstract void activate();

  /**
   * De-activate the queue to not accept sending messages.
   */
  public abstract void deactivate();

  /**
   * Send a message without notify flag set.
   * 
   * @param msg
   *          message to send
   * @throws IOException
   */
  public abstract boolean sendMessage(final CommMsgBase msg) throws IOException;

  /**
   * @param msg
   *          buffer to send
   * @throws IOException
   * @return true on success otherwise false
   */
  public abstract boolean sendBuffer(final SotiDataBuffer msg) throws IOException;
  
  /**
   * Send a message with notify flag set.
   * 
   * @param msg
   *          message to send
   * @throws IOException
   */
  public abstract void sendNotify(final CommMsgBase msg) throws IOException;

}
