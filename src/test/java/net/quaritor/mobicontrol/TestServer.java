package net.quaritor.mobicontrol;

import android.util.Base64;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;

import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * The deployment-server stand-in on loopback, with a key of its own made by the JDK's keytool, and
 * the agent pointed at it as its settings point it at a deployment server.
 */
public final class TestServer {
    private static final String PASSWORD = "standin";
    private static final long TIMEOUT = 15000;
    private static File keyStoreFile;

    private TestServer() {
    }

    /**
     * Starts the stand-in on the given port (0: a free one); it answers the device information
     * with the given code and prints what passes to the given stream.
     */
    public static DeploymentServerStandIn start(final int port, final ServerCode openingCode, final PrintStream out)
            throws Exception {
        try (InputStream keyStore = new FileInputStream(keyStore())) {
            final DeploymentServerStandIn server = new DeploymentServerStandIn(
                    DeploymentServerStandIn.serverContext(keyStore, PASSWORD.toCharArray()), port, openingCode.getError(), out);
            server.start();
            return server;
        }
    }

    /**
     * Makes the agent trust the stand-in's key and, when a server is given, sets it as the agent's
     * enrolled deployment server.
     */
    public static void pointAgentAt(final Injector injector, final DeploymentServerStandIn server) throws Exception {
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(keyStore())) {
            store.load(input, PASSWORD.toCharArray());
        }
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Comm", "ServerCertificate"),
                StorageValue.fromString(Base64.encodeToString(store.getCertificate("standin").getEncoded(), Base64.NO_WRAP)));
        if (server != null) {
            final ConnectionSettings settings = injector.getInstance(ConnectionSettings.class);
            settings.setDeploymentServers(Collections.singletonList("127.0.0.1:" + server.getPort()));
            settings.setEnrolled(true);
        }
    }

    /**
     * Connects the agent to the stand-in and waits until the stand-in has the agent's device
     * information and the session is open.
     */
    public static void connect(final Injector injector, final DeploymentServerStandIn server) throws Exception {
        injector.getInstance(CommunicationManager.class).connect();
        if (server.take(TIMEOUT) == null) {
            throw new AssertionError("the agent did not open the session");
        }
        final StateMachineApi stateMachine = injector.getInstance(StateMachineApi.class);
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (stateMachine.getCurrentState() != StateId.CONNECTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        if (stateMachine.getCurrentState() != StateId.CONNECTED) {
            throw new AssertionError("the session is " + stateMachine.getCurrentState());
        }
    }

    /**
     * Ends the agent's session when one was opened and stops the stand-in when it was started.
     */
    public static void stop(final CommunicationManager communicationManager, final DeploymentServerStandIn server)
            throws IOException {
        if (communicationManager != null) {
            communicationManager.disconnect();
        }
        if (server != null) {
            server.close();
        }
    }

    private static synchronized File keyStore() throws Exception {
        if (keyStoreFile == null) {
            final File file = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
            final Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                    + File.separator + "keytool", "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname",
                    "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype",
                    "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD).redirectErrorStream(true).start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make the stand-in's key");
            }
            keyStoreFile = file;
        }
        return keyStoreFile;
    }
}
