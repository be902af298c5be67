/*
 * Stands in for the deployment server, which is not part of this project: a small TLS server on a
 * loopback port that speaks the agent's protocol with the agent's own message classes. It answers
 * the agent's opening device information with a server code, prints every message the agent sends
 * and sends the messages its operator types (or a test asks for).
 */
package net.quaritor.dsstandin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.quaritor.FolderInfo;
import net.quaritor.comm.CommBinaryDataMsg;
import net.quaritor.comm.CommBinaryDataSubType;
import net.quaritor.comm.CommContentSyncMsg;
import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommDeviceConfigMsg;
import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.CommLBSMsg;
import net.quaritor.comm.CommMessageCenterMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.net.FrameStream;
import net.quaritor.comm.misc.SotiDataBuffer;

public class DeploymentServerStandIn implements Closeable {
    private static final String USAGE = String.join("\n",
            "usage: DeploymentServerStandIn <port> <PKCS12 key store> <store password> [opening code]",
            "commands: pulse | error <code> | dir <device folder> | config <key=value>[;<key=value>...]",
            "          | sync start <files> <bytes> | sync end | lbs start | lbs stop",
            "          | packages [<key=value>[,<key=value>...] ...] | script <line>[;<line>...] | message <text>",
            "          | cert <alias> <PKCS12 file> [<password>] | file <local file> <device file> | quit");

    private final ServerSocket serverSocket;
    private final int openingCode;
    private final PrintStream log;
    private final BlockingQueue<CommMsgBase> received = new LinkedBlockingQueue<CommMsgBase>();
    private volatile Socket agent;
    private volatile OutputStream toAgent;
    private volatile boolean agentGone;

    /**
     * Listens on the loopback port (0 picks a free one) with the key of the context.
     *
     * @param openingCode the {@link ServerCode} number that answers the agent's device information
     */
    public DeploymentServerStandIn(final SSLContext context, final int port, final int openingCode, final PrintStream log)
            throws IOException {
        this.serverSocket = context.getServerSocketFactory().createServerSocket(port, 1, InetAddress.getLoopbackAddress());
        this.openingCode = openingCode;
        this.log = log;
    }

    /**
     * A TLS context that presents the first key of a PKCS12 key store.
     */
    public static SSLContext serverContext(final InputStream keyStore, final char[] password)
            throws IOException, GeneralSecurityException {
        final KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(keyStore, password);
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Serves one agent connection after the other on a background thread.
     */
    public void start() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "DeploymentServerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends a message to the connected agent.
     */
    public synchronized void send(final CommMsgBase message) throws IOException {
        final OutputStream output = toAgent;
        if (output == null) {
            throw new IOException("no agent is connected");
        }
        final SotiDataBuffer buffer = new SotiDataBuffer();
        message.store(buffer);
        log.println("==> " + describe(message));
        FrameStream.writeFrame(output, buffer);
    }

    /**
     * The next message the agent sent, or null when none came in time.
     */
    public CommMsgBase take(final long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits until the agent closed its connection; true when it did in time.
     */
    public boolean awaitAgentGone(final long timeoutMillis) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!agentGone && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return agentGone;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        final Socket current = agent;
        if (current != null) {
            current.close();
        }
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                agentGone = false;
                agent = socket;
                log.println("agent connected from " + socket.getRemoteSocketAddress());
                final InputStream fromAgent = socket.getInputStream();
                final OutputStream output = socket.getOutputStream();
                final CommMsgBase opening = decode(FrameStream.readFrame(fromAgent));
                log.println("<== " + describe(opening));
                received.add(opening);
                toAgent = output;
                send(new CommErrorMsg(openingCode));
                while (true) {
                    final CommMsgBase message = decode(FrameStream.readFrame(fromAgent));
                    log.println("<== " + describe(message));
                    received.add(message);
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.println("agent gone: " + e);
                }
            } finally {
                toAgent = null;
                agent = null;
                agentGone = true;
            }
        }
    }

    private static CommMsgBase decode(final SotiDataBuffer frame) throws IOException {
        frame.rewind();
        frame.readInt();
        final int type = frame.readInt();
        final CommMsgBase message;
        switch (type) {
            case CommMsgBase.TYPE_PULSE:
                message = new CommMsgBase();
                break;
            case CommDevInfoMsg.TYPE:
                message = new CommDevInfoMsg(null);
                break;
            case CommErrorMsg.TYPE:
                message = new CommErrorMsg();
                break;
            case CommFileInfoMsg.TYPE:
                message = new CommFileInfoMsg();
                break;
            case CommFileBlockMsg.TYPE:
                message = new CommFileBlockMsg();
                break;
            case CommDirectoryInfo.TYPE:
                message = new CommDirectoryInfo();
                break;
            case CommContentSyncMsg.TYPE:
                message = new CommContentSyncMsg();
                break;
            case CommBinaryDataMsg.TYPE:
                message = new CommBinaryDataMsg();
                break;
            case CommDeviceConfigMsg.TYPE:
                message = new CommDeviceConfigMsg();
                break;
            case CommDeltaPackageListMsg.TYPE:
                message = new CommDeltaPackageListMsg();
                break;
            case CommLBSMsg.TYPE:
                message = new CommLBSMsg();
                break;
            case CommNotifyMsg.TYPE:
                message = new CommNotifyMsg();
                break;
            case CommScriptMsg.TYPE:
                message = new CommScriptMsg();
                break;
            case CommMessageCenterMsg.TYPE:
                message = new CommMessageCenterMsg();
                break;
            default:
                throw new IOException(String.format("message type %d is not known here", type));
        }
        frame.rewind();
        message.load(frame);
        return message;
    }

    private static String describe(final CommMsgBase message) {
        if (message instanceof CommDevInfoMsg) {
            try {
                final SotiDataBuffer snapshot = ((CommDevInfoMsg) message).getSnapshotData();
                snapshot.rewind();
                return message + " snapshot:\n" + snapshot.readString();
            } catch (IOException e) {
                return message + " (snapshot unreadable)";
            }
        }
        if (message instanceof CommErrorMsg) {
            return message + " " + ServerCode.getErrorFromCode(((CommErrorMsg) message).getErrorCode()).getMeaning();
        }
        if (message instanceof CommDirectoryInfo) {
            final CommDirectoryInfo directory = (CommDirectoryInfo) message;
            final StringBuilder text = new StringBuilder(String.format("CommDirectoryInfo{%s, subtype=%d, %s}",
                    directory.getDirectoryName(), directory.getSubType(), message));
            final FolderInfo folder = directory.getFolder();
            if (folder != null) {
                for (final FileInfo file : folder.getFiles()) {
                    text.append("\n    ").append(file);
                }
            }
            return text.toString();
        }
        return message.toString();
    }

    /**
     * Turns an operator's line into a message, or null when the line is not a command.
     */
    public static CommMsgBase parseCommand(final String line) {
        final String[] words = line.trim().split("\\s+", 2);
        final String rest = words.length > 1 ? words[1].trim() : "";
        try {
            switch (words[0].toLowerCase()) {
                case "pulse":
                    return new CommMsgBase();
                case "error":
                    return new CommErrorMsg(Integer.parseInt(rest));
                case "dir":
                    return new CommDirectoryInfo(rest, 0);
                case "config":
                    return new CommDeviceConfigMsg(rest.replace(";", "\r\n"));
                case "sync": {
                    final String[] args = rest.split("\\s+");
                    if ("start".equals(args[0]) && args.length == 3) {
                        return new CommContentSyncMsg(1, Integer.parseInt(args[1]), Long.parseLong(args[2]));
                    }
                    return "end".equals(args[0]) ? new CommContentSyncMsg(2, 0, 0) : null;
                }
                case "script":
                    return new CommScriptMsg(rest.replace(";", "\r\n"));
                case "message":
                    return new CommMessageCenterMsg(rest);
                case "packages": {
                    final List<String> packages = new ArrayList<String>();
                    for (final String entry : rest.isEmpty() ? new String[0] : rest.split("\\s+")) {
                        packages.add(entry.replace(",", "\r\n"));
                    }
                    return new CommDeltaPackageListMsg(packages);
                }
                case "cert": {
                    final String[] args = rest.split("\\s+");
                    if (args.length < 2) {
                        return null;
                    }
                    final byte[] pkcs12 = Files.readAllBytes(Paths.get(args[1]));
                    final SotiDataBuffer content = new SotiDataBuffer();
                    content.write(pkcs12, 0, pkcs12.length);
                    final SotiDataBuffer data = new SotiDataBuffer();
                    data.writeString(args[0]);
                    data.writeString(args.length > 2 ? args[2] : null);
                    data.writeBuffer(content);
                    return new CommBinaryDataMsg(CommBinaryDataSubType.BT_CERT_PFX, data);
                }
                case "file": {
                    final String[] args = rest.split("\\s+");
                    if (args.length != 2) {
                        return null;
                    }
                    final byte[] content = Files.readAllBytes(Paths.get(args[0]));
                    final CommFileBlockMsg block = new CommFileBlockMsg();
                    block.setRealFileName(args[1]);
                    block.setBlockCount(1);
                    block.setStatus(200);
                    block.getBuffer().write(content, 0, content.length);
                    return block;
                }
                case "lbs":
                    return "start".equals(rest) ? new CommLBSMsg(CommLBSMsg.COMMAND_START)
                            : "stop".equals(rest) ? new CommLBSMsg(CommLBSMsg.COMMAND_STOP) : null;
                default:
                    return null;
            }
        } catch (NumberFormatException | IOException e) {
            return null;
        }
    }

    public static void main(final String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println(USAGE);
            System.exit(2);
        }
        final SSLContext context;
        try (InputStream keyStore = new FileInputStream(args[1])) {
            context = serverContext(keyStore, args[2].toCharArray());
        }
        final int openingCode = args.length > 3 ? Integer.parseInt(args[3]) : ServerCode.SYNC_RESULT_OK.getError();
        try (DeploymentServerStandIn server = new DeploymentServerStandIn(context, Integer.parseInt(args[0]), openingCode,
                System.out)) {
            server.start();
            System.out.println("listening on 127.0.0.1:" + server.getPort());
            System.out.println(USAGE);
            final BufferedReader operator = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = operator.readLine()) != null && !"quit".equals(line.trim())) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                final CommMsgBase message = parseCommand(line);
                if (message == null) {
                    System.out.println(USAGE);
                    continue;
                }
                try {
                    server.send(message);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
