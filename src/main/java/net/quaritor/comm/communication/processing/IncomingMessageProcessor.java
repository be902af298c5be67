package net.quaritor.comm.communication.processing;

import android.content.Context;
import android.os.PowerManager;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.MessageHandlers;
import net.quaritor.comm.communication.net.WireMessageDecoder;
import net.quaritor.comm.communication.statemachine.StateEvent;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.handlers.RemoteControlHandler;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.remotecontrol.PocketCommMsg;

/**
 *
 * Message processor. This module listens to the incomingMQ and runs the appropriate msg handlers
 * for the incoming messages (not responses but incoming requests).
 */
@Singleton
public class IncomingMessageProcessor implements Runnable {

	/**
	 * Used when the WakeLock setting is absent, so the wake lock is on by default.
	 */
	private static final boolean WAKE_LOCK_DEFAULT_VALUE = true;
	private static final StorageKey FULL_WAKE_LOCK_KEY = StorageKey.forSectionAndKey("Comm", "WakeLock");

	private final Map<Integer, MessageHandler> messageHandlers;
	private final PowerManager.WakeLock lock;

	private final MCIncomingMessageQueue incomingMessageQueue;
	private final StateMachineApi stateMachine;
	private final Logger logger;
	private final WireMessageDecoder decoder;
	private PulseMessageTimer pulseMessageTimer;
	private SettingsStorage storage;

	private volatile boolean running;

	private boolean wakeLockEnabled = false;

	/**
	 * Create new processor.
	 *
	 * @param messageHandlers
	 *            handlers which will process received messages from controller.
	 * @param incomingMessageQueue
	 *            Incoming message queue
	 * @param stateMachine
	 *            State machine to check if we are still connected
	 * @param logger
	 *            Logger
	 * @param decoder
	 *            Message decoder to handle incoming bytes and create messages of it
	 * @param pulseMessageTimer
	 *            timer to send pulse messages towards DS
	 * @param context
	 *            Android app context
	 * @param storage
	 *            used to get settings for full wake lock feature
	 */
	@Inject
	public IncomingMessageProcessor(@MessageHandlers final Map<Integer, MessageHandler> messageHandlers,
									final MCIncomingMessageQueue incomingMessageQueue,
									final StateMachineApi stateMachine,
									final Logger logger,
									final WireMessageDecoder decoder,
									final PulseMessageTimer pulseMessageTimer,
									final Context context,
									final SettingsStorage storage) {
		this.messageHandlers = messageHandlers;
		this.incomingMessageQueue = incomingMessageQueue;
		this.stateMachine = stateMachine;
		this.logger = logger;
		this.decoder = decoder;
		this.pulseMessageTimer = pulseMessageTimer;
		this.storage = storage;
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// One partial wake lock per processor instance, tagged with this object's toString(). It
		// is taken and released once per decoded message.
		lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.toString());
	}

	@Override
	public void run() {
		try {
			setRunning(true);
			// Kept outside the loop so the finally block can see it. A value left over from an
			// earlier message is harmless because finally also checks isHeld().
			boolean lockAcquired = false;
			// Read once per run(), so a changed setting only takes effect the next time the
			// processor starts.
			wakeLockEnabled = isWakeLockRequired();

			while (isRunning()) {
				try {
					// The queue is a SynchronousQueue, so this blocks until a producer hands over
					// a buffer. An interrupt ends the loop.
					final SotiDataBuffer buf = incomingMessageQueue.take();
					 // reset to ZERO pulseTimer for sending pulse periodically
					pulseMessageTimer.resetTimer();
					// Remote control buffers skip the decoder and the wake lock. They go straight
					// to the handler registered under PocketCommMsg.TYPE.
					if (checkIfPocketCommMsg(buf)) {
						handleRcFlow(buf);
					} else {
						final CommMsgBase msg = decoder.process(buf);
						lockAcquired = acquireWakeLockIfNeeded(msg);
						final MessageHandler handler = messageHandlers.get(msg.getType());
						if (handler == null) {
							throw new CommException(String.format("no handler for message type %d", msg.getType()));
						}
						// onConnect() is called before every message, not once per connection.
						handler.onConnect();
						handler.handle(msg);
					}

				} catch (final InterruptedException e) {
					logger.debug("[IncomingMessageProcessor][run] Interrupted");
					setRunning(false);
				} catch (final IOException ex) {
					logger.error("[IncomingMessageProcessor][run] Message processing failed", ex);
					setRunning(false);
					// An I/O or protocol failure stops the loop. DISCONNECT is raised only if the
					// state machine is not already disconnected.
					if (!stateMachine.isDisconnected()) {
						stateMachine.handleEvent(StateEvent.DISCONNECT);
					}
				} catch (final CommException ex) {
					logger.error("[IncomingMessageProcessor][run] Message processing failed", ex);
					setRunning(false);
					if (!stateMachine.isDisconnected()) {
						stateMachine.handleEvent(StateEvent.DISCONNECT);
					}
				} finally {
					// Runs after every message, whether handling succeeded or threw, so the lock
					// never outlives one message.
					if (lockAcquired && lock.isHeld()) {
						lock.release();
						logger.debug("[IncomingMessageProcessor][acquireWakeLockIfNeeded] PowerManage.WakeLock released");
					}
				}
			}
		} catch (final Exception ee) {
			logger.error("[IncomingMessageProcessor][run] FIX ME ASAP. It should never happen again!\n" +
							"Unknown Exception while processing Message Queue",
					ee);
			setRunning(false);
		} finally {
			// On every exit path the pulse timer is stopped and every registered handler gets
			// onDisconnect().
			pulseMessageTimer.cancel();
			sendOnDisconnectToHandlers();
		}
	}

	/**
	 * Returns true only if this call took the lock. The caller owns the release. A pulse is
	 * always excluded.
	 */
	private boolean acquireWakeLockIfNeeded(CommMsgBase msg) {
		boolean lockAcquired = false;
		final int type = msg.getType();
		// a pulse never takes the wake lock
		if (wakeLockEnabled && type != CommMsgBase.TYPE_PULSE) {
			lock.acquire();
			logger.debug("[IncomingMessageProcessor][acquireWakeLockIfNeeded] PowerManage.WakeLock acquired");
			lockAcquired = true;
		}
		return lockAcquired;
	}

	private boolean isWakeLockRequired() {
		final StorageValue value = storage.getValue(FULL_WAKE_LOCK_KEY);
		return value.getBoolean().or(WAKE_LOCK_DEFAULT_VALUE);
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(final boolean flag) {
		running = flag;
	}

	/**
	 * Sends the onDisconnect message to all handlers
	 */
	private void sendOnDisconnectToHandlers() {
		logger.debug("[IncomingMessageProcessor][sendOnDisconnectToHandlers]");
		for (final MessageHandler handler : messageHandlers.values()) {
			logger.debug("[IncomingMessageProcessor][executing] handler[%s] execute", handler.getClass().getSimpleName());
			handler.onDisconnect();
		}
		logger.debug("[IncomingMessageProcessor][sendOnDisconnectToHandlers]end");
	}

	/**
	 * This flow will call Remote control handler.
	 * It will send materialised input object to RC flow
	 *
	 * @param buf
	 *            received buffer
	 */
	private void handleRcFlow(SotiDataBuffer buf) throws IOException {
		// The handler registered under PocketCommMsg.TYPE must be a RemoteControlHandler, or this cast fails.
		final RemoteControlHandler rcHandler = (RemoteControlHandler) messageHandlers.get(PocketCommMsg.TYPE);
		rcHandler.processRemoteControlMsg(buf);
	}

	/**
	 * Checks whether the buffer holds a pocket comm (remote control) message.
	 *
	 * @param buf
	 *            received buffer
	 * @return true if a pocket comm message of non-zero size was found
	 */
	private boolean checkIfPocketCommMsg(final SotiDataBuffer buf) {
		// Scans the whole buffer from offset 0. A size of zero means the buffer goes through the
		// normal decoder instead.
		return (PocketCommMsg.getMsgSize(buf.getArray(), 0, buf.getLength()) > 0);
	}
}
