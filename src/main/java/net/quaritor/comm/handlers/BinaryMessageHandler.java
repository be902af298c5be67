/*
 * Handles binary data messages by asking the factory for a strategy that fits the message and
 * passing the message to it. An IOException from the strategy comes back as a CommException, and a
 * message for which the factory returns null is dropped with no error and no reply.
 */
package net.quaritor.comm.handlers;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.BinaryDataMsgHandlerFactory;
import net.quaritor.comm.BinaryDataMsgStrategy;
import net.quaritor.comm.CommBinaryDataMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Handler for binary data messages.
 *
 */
public class BinaryMessageHandler extends MessageHandlerBase<CommBinaryDataMsg> {

	private final BinaryDataMsgHandlerFactory binaryDataMsgHandlerFactory;

	@Inject
	public BinaryMessageHandler(final OutgoingConnection commQueue,
			final BinaryDataMsgHandlerFactory binaryDataMsgHandlerFactory, final Logger logger) {
		super(commQueue, logger);

		this.binaryDataMsgHandlerFactory = binaryDataMsgHandlerFactory;
	}

	@Override
	public void handle(final CommBinaryDataMsg bmsg) throws CommException {

		final BinaryDataMsgStrategy handler = binaryDataMsgHandlerFactory.create(bmsg);

		// A null strategy means nothing processes the message, and handle returns normally.
		if (null != handler) {
			try {
				handler.processMessage(bmsg);
			} catch (IOException e) {
				// Wrapping keeps handle to its CommException contract; when handle is called from
				// IncomingMessageProcessor.run, a CommException stops that loop and triggers a
				// disconnect.
				throw new CommException(e);
			}
		}
	}
}
