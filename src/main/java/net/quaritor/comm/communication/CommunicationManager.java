package net.quaritor.comm.communication;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocket;

import net.quaritor.SotiApplication;
import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.MessageHandlers;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.net.FrameStream;
import net.quaritor.comm.communication.net.WireMessageDecoder;
import net.quaritor.comm.communication.processing.IncomingMessageProcessor;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.communication.statemachine.StateEvent;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.ssl.SslContextFactory;

/**
 * The link to the deployment server. Connecting tries the servers of the connection settings in
 * turn over TLS; on the first that answers, the agent sends its device information and waits for
 * the server's code: a code that means disconnect ends the link, any other opens the session. In
 * the session a reader thread hands every received frame to the incoming queue, where the
 * {@link IncomingMessageProcessor} runs the handlers, and a writer thread sends what the handlers
 * put on the outgoing queue. The state lives in the state machine; listeners and the connection
 * status on the message bus follow it. The bus destination "net.quaritor.mobicontrol.CONNECTION_MANAGER"
 * with action "send_device_info" sends the device information again.
 */
@Singleton
@SubscribeTo(destinations = CommunicationManager.DESTINATION)
public class CommunicationManager implements MessageListener {
    public static final String DESTINATION = "net.quaritor.mobicontrol.CONNECTION_MANAGER";
    public static final String ACTION_SEND_DEVICE_INFO = "send_device_info";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int OPENING_TIMEOUT_MS = 30000;

    private final StateMachineApi stateMachine;
    private final ConnectionSettings connectionSettings;
    private final SslContextFactory sslContextFactory;
    private final MCIncomingMessageQueue incomingQueue;
    private final OutgoingConnection outgoingConnection;
    private final Provider<IncomingMessageProcessor> processor;
    private final WireMessageDecoder decoder;
    private final Map<Integer, MessageHandler> messageHandlers;
    private final Provider<CommDevInfoMsg> deviceInfo;
    private final Snapshot snapshot;
    private final SotiApplication informer;
    private final Executor executor;
    private final Logger logger;
    private final List<CommunicationManagerListener> listeners = new CopyOnWriteArrayList<CommunicationManagerListener>();

    private Session session;
    private final Object sending = new Object();
    private int pendingSends;

    @Inject
    public CommunicationManager(final StateMachineApi stateMachine, final ConnectionSettings connectionSettings,
                                final SslContextFactory sslContextFactory, final MCIncomingMessageQueue incomingQueue,
                                final OutgoingConnection outgoingConnection,
                                final Provider<IncomingMessageProcessor> processor, final WireMessageDecoder decoder,
                                @MessageHandlers final Map<Integer, MessageHandler> messageHandlers,
                                final Provider<CommDevInfoMsg> deviceInfo, final Snapshot snapshot,
                                final SotiApplication informer, final Executor executor, final Logger logger) {
        this.stateMachine = stateMachine;
        this.connectionSettings = connectionSettings;
        this.sslContextFactory = sslContextFactory;
        this.incomingQueue = incomingQueue;
        this.outgoingConnection = outgoingConnection;
        this.processor = processor;
        this.decoder = decoder;
        this.messageHandlers = messageHandlers;
        this.deviceInfo = deviceInfo;
        this.snapshot = snapshot;
        this.informer = informer;
        this.executor = executor;
        this.logger = logger;
    }

    public void connect() {
        stateMachine.handleEvent(StateEvent.CONNECT);
    }

    public void disconnect() {
        stateMachine.handleEvent(StateEvent.DISCONNECT);
    }

    public boolean isDisconnected() {
        return stateMachine.isDisconnected();
    }

    public void addListener(final CommunicationManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final CommunicationManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes changed connection settings: a link to a server that is no longer listed is closed.
     */
    public void reloadConfiguration() {
        final Session current = getSession();
        if (current != null && !connectionSettings.getDeploymentServers().contains(current.server)) {
            logger.info("[CommunicationManager][reloadConfiguration] %s is no longer a deployment server", current.server);
            disconnect();
        }
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        if (message.isSameAction(ACTION_SEND_DEVICE_INFO)) {
            synchronized (sending) {
                pendingSends++;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendDeviceInfo();
                    } finally {
                        synchronized (sending) {
                            pendingSends--;
                            sending.notifyAll();
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts a connection attempt; called by the state machine on CONNECT.
     */
    public void open() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                openSession();
            }
        }, "CommunicationManager-connect");
        thread.start();
    }

    /**
     * Ends the link; called by the state machine on DISCONNECT. The device information asked for
     * before goes out first.
     */
    public void close() {
        awaitPendingSends(getSession());
        final Session current;
        synchronized (this) {
            current = session;
            session = null;
        }
        outgoingConnection.deactivate();
        if (current != null) {
            current.close();
        }
        stateMachine.handleEvent(StateEvent.DISCONNECTED);
    }

    /**
     * Tells listeners and the message bus about the new state; called by the state machine.
     */
    public void onStateChanged(final StateId state) {
        final Session current = getSession();
        informer.sendConnectionStatusChanged(toConnectionStatus(state), current == null ? null : current.server);
        for (final CommunicationManagerListener listener : listeners) {
            switch (state) {
                case CONNECTED:
                case ENROLLING:
                    listener.onConnected();
                    break;
                case DISCONNECTING:
                    listener.onDisconnecting();
                    break;
                case DISCONNECTED:
                    listener.onDisconnected();
                    break;
                default:
                    break;
            }
        }
    }

    private synchronized Session getSession() {
        return session;
    }

    private void awaitPendingSends(final Session current) {
        if (current == null || Thread.currentThread() == current.writer) {
            return;
        }
        final long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        synchronized (sending) {
            while (pendingSends > 0 && System.currentTimeMillis() < deadline) {
                try {
                    sending.wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void openSession() {
        final List<String> servers = connectionSettings.getDeploymentServers();
        if (servers.isEmpty()) {
            logger.warn("[CommunicationManager][openSession] no deployment server is set");
        }
        for (final String server : servers) {
            if (stateMachine.isDisconnected() || stateMachine.getCurrentState() == StateId.DISCONNECTING) {
                return;
            }
            try {
                final Session opened = new Session(server, openSocket(server));
                final CommErrorMsg answer = openingExchange(opened);
                final ServerCode code = ServerCode.getErrorFromCode(answer.getErrorCode());
                logger.info("[CommunicationManager][openSession] %s answered [%d][%s]", server, code.getError(), code.getMeaning());
                if (code.shouldDisconnect()) {
                    opened.close();
                    passOn(answer);
                    stateMachine.handleEvent(StateEvent.DISCONNECT);
                    return;
                }
                synchronized (this) {
                    if (!isConnecting(stateMachine.getCurrentState())) {
                        opened.close();
                        return;
                    }
                    session = opened;
                    opened.start();
                    outgoingConnection.activate();
                }
                if (getSession() != opened) {
                    return;
                }
                stateMachine.handleEvent(StateEvent.CONNECTED);
                passOn(answer);
                return;
            } catch (IOException | GeneralSecurityException | CommException e) {
                logger.error(String.format("[CommunicationManager][openSession] cannot connect to %s", server), e);
            }
        }
        stateMachine.handleEvent(StateEvent.DISCONNECT);
    }

    private Socket openSocket(final String server) throws IOException, GeneralSecurityException {
        final int colon = server.lastIndexOf(':');
        if (colon <= 0) {
            throw new IOException(String.format("deployment server [%s] is not host:port", server));
        }
        final String host = server.substring(0, colon);
        final int port;
        try {
            port = Integer.parseInt(server.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new IOException(String.format("deployment server [%s] has no port number", server));
        }
        final SSLSocket socket = (SSLSocket) sslContextFactory.getContext(host, true).getSocketFactory().createSocket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(OPENING_TIMEOUT_MS);
            socket.startHandshake();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    /**
     * Sends the device information and reads the server's code.
     */
    private CommErrorMsg openingExchange(final Session opened) throws IOException, CommException {
        try {
            snapshot.update();
            final SotiDataBuffer request = new SotiDataBuffer();
            deviceInfo.get().store(request);
            FrameStream.writeFrame(opened.output, request);
            final CommMsgBase answer = decoder.process(FrameStream.readFrame(opened.input));
            if (!(answer instanceof CommErrorMsg)) {
                throw new CommException(String.format("server answered the device information with %s", answer));
            }
            opened.socket.setSoTimeout(0);
            return (CommErrorMsg) answer;
        } catch (IOException | CommException e) {
            opened.close();
            throw e;
        }
    }

    private void passOn(final CommErrorMsg answer) {
        final MessageHandler handler = messageHandlers.get(answer.getType());
        if (handler != null) {
            try {
                handler.onConnect();
                handler.handle(answer);
            } catch (CommException e) {
                logger.error("[CommunicationManager][passOn] the server's code was not handled", e);
            }
        }
    }

    private void sendDeviceInfo() {
        if (stateMachine.isDisconnected()) {
            logger.warn("[CommunicationManager][sendDeviceInfo] not connected");
            return;
        }
        try {
            snapshot.update();
            outgoingConnection.sendMessage(deviceInfo.get());
        } catch (IOException e) {
            logger.error("[CommunicationManager][sendDeviceInfo] device information not sent", e);
        }
    }

    private static boolean isConnecting(final StateId state) {
        return state == StateId.CONNECTING || state == StateId.CONNECTING_TO_ENROLLMENT_SERVER;
    }

    private static ConnectionStatus toConnectionStatus(final StateId state) {
        switch (state) {
            case CONNECTING:
            case CONNECTING_TO_ENROLLMENT_SERVER:
                return ConnectionStatus.CONNECTING;
            case CONNECTED:
                return ConnectionStatus.CONNECTED;
            case ENROLLING:
            case ENROLLED:
                return ConnectionStatus.ENROLLING;
            default:
                return ConnectionStatus.DISCONNECT;
        }
    }

    /**
     * One open link: its socket and the reader, writer and processor threads.
     */
    private final class Session {
        private final String server;
        private final Socket socket;
        private final InputStream input;
        private final OutputStream output;
        private Thread reader;
        private Thread writer;
        private Thread processorThread;
        private IncomingMessageProcessor messageProcessor;

        Session(final String server, final Socket socket) throws IOException {
            this.server = server;
            this.socket = socket;
            input = socket.getInputStream();
            output = socket.getOutputStream();
        }

        void start() {
            messageProcessor = processor.get();
            processorThread = new Thread(messageProcessor, "IncomingMessageProcessor");
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "CommunicationManager-reader");
            writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    write();
                }
            }, "CommunicationManager-writer");
            processorThread.start();
            reader.start();
            writer.start();
        }

        private void read() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    incomingQueue.put(FrameStream.readFrame(input));
                }
            } catch (IOException e) {
                lost(e);
            } catch (InterruptedException e) {
                logger.debug("[CommunicationManager][read] interrupted");
            }
        }

        private void write() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    FrameStream.writeFrame(output, outgoingConnection.take());
                }
            } catch (IOException e) {
                lost(e);
            } catch (InterruptedException e) {
                logger.debug("[CommunicationManager][write] interrupted");
            }
        }

        private void lost(final IOException e) {
            if (getSession() == this) {
                logger.error(String.format("[CommunicationManager][lost] link to %s lost", server), e);
                stateMachine.handleEvent(StateEvent.DISCONNECT);
            }
        }

        void close() {
            if (writer != null && writer != Thread.currentThread()) {
                writer.interrupt();
                try {
                    writer.join(CONNECT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                logger.warn("[CommunicationManager][close] %s", e.getMessage());
            }
            for (final Thread thread : new Thread[]{reader, writer, processorThread}) {
                if (thread != null && thread != Thread.currentThread()) {
                    thread.interrupt();
                }
            }
            if (processorThread == Thread.currentThread()) {
                // A handler ended the session: the processor stops once it returns, and its
                // handlers get onDisconnect.
                messageProcessor.setRunning(false);
            }
        }
    }
}
