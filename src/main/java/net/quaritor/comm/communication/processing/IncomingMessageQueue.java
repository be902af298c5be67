package net.quaritor.comm.communication.processing;

import java.util.concurrent.BlockingQueue;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Interface for the queue that delivery incoming messages
 *
 */
public interface IncomingMessageQueue extends BlockingQueue<SotiDataBuffer> {

}
