package net.quaritor.comm.communication.processing;

import com.google.inject.Singleton;

import java.util.concurrent.SynchronousQueue;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Implementation of an IncomingMessageQueue
 *
 */
@Singleton
public class MCIncomingMessageQueue extends SynchronousQueue<SotiDataBuffer> implements IncomingMessageQueue {

}
