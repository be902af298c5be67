package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import net.quaritor.SotiApplication;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;
import net.quaritor.mobicontrol.packager.pcg.PackageState;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.script.command.DisableUnenrollCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The agent's server link against the deployment-server stand-in on loopback, over TLS with a key
 * made for the test; the agent trusts it as the server certificate kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {
    private static final long TIMEOUT = 10000;

    private DeploymentServerStandIn server;
    private Injector injector;
    private CommunicationManager communicationManager;
    private StateMachineApi stateMachine;
    private PackageDescriptor installed;
    private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
    }

    @Test
    public void theAgentConnectsSendsItsDeviceInfoAndTakesTheOkCode() throws Exception {
        connectTo(ServerCode.SYNC_RESULT_OK);

        final CommDevInfoMsg deviceInfo = (CommDevInfoMsg) server.take(TIMEOUT);
        assertNotNull(deviceInfo);
        assertTrue(deviceInfo.isRequest());
        deviceInfo.getSnapshotData().rewind();
        final String snapshot = deviceInfo.getSnapshotData().readString();
        assertTrue(snapshot, snapshot.contains("Model=" + Build.MODEL));
        assertTrue(snapshot, snapshot.contains("PasscodePresent=") && snapshot.contains("AntivirusDefinitionsVersion=")
                && snapshot.contains("AntivirusLastScan=") && snapshot.contains("LastEmptyQuarantine="));

        awaitState(StateId.CONNECTED);
        awaitStatus(ConnectionStatus.CONNECTED);
    }

    @Test
    public void theDeviceInfoOfASignedAgentCarriesMakerModelAndInstalledPackages() throws Exception {
        TestInjector.restartSignedGenericAgent();
        installed = new PackageDescriptor(null, "tools.pcg", PackageState.Installed, "3", null, "5", 0, 0, false);
        connectTo(ServerCode.SYNC_RESULT_OK);

        final CommDevInfoMsg deviceInfo = (CommDevInfoMsg) server.take(TIMEOUT);
        assertNotNull(deviceInfo);
        deviceInfo.getSnapshotData().rewind();
        final String snapshot = deviceInfo.getSnapshotData().readString();
        assertTrue(snapshot, snapshot.contains("OEM=" + Build.MANUFACTURER) && snapshot.contains("Model=" + Build.MODEL));
        final SotiDataBuffer packages = deviceInfo.getSnapshotData().readBuffer();
        packages.rewind();
        final KeyValueString tools = new KeyValueString(packages.readString(), '"');
        assertEquals("tools.pcg", tools.getString("Pck"));
        assertEquals("3", tools.getString("Ver"));
    }

    @Test
    public void aPulseIsAnsweredAndADirectoryListingComesBack() throws Exception {
        final Environment environment = connectTo(ServerCode.SYNC_RESULT_OK).getInstance(Environment.class);
        server.take(TIMEOUT);
        awaitState(StateId.CONNECTED);

        final CommMsgBase pulse = new CommMsgBase();
        server.send(pulse);
        final CommMsgBase answer = server.take(TIMEOUT);
        assertNotNull(answer);
        assertEquals(CommMsgBase.TYPE_PULSE, answer.getType());
        assertTrue(answer.isResponse());

        final File folder = new File(environment.getRealPath("%appdata%listing"));
        assertTrue(new File(folder, "sub").mkdirs());
        write(new File(folder, "report.txt"), "twelve bytes");
        server.send(new CommDirectoryInfo("%appdata%listing", 0));
        final CommDirectoryInfo listing = (CommDirectoryInfo) server.take(TIMEOUT);
        assertNotNull(listing);
        assertTrue(listing.isResponse());
        assertEquals(1, listing.getSubType());
        final List<String> names = new ArrayList<String>();
        for (final FileInfo file : listing.getFolder().getFiles()) {
            names.add(file.getFileNameAndPath() + ":" + (file.getFileNameAndPath().endsWith(File.separator) ? "" : file.getFileSize()));
        }
        Collections.sort(names);
        assertEquals(java.util.Arrays.asList(new File(folder, "report.txt").getPath() + ":12",
                new File(folder, "sub").getPath() + File.separator + ":"), names);
    }

    @Test
    public void aFilePushedInBlocksLandsAndIsPulledBackWhole() throws Exception {
        final Environment environment = connectTo(ServerCode.SYNC_RESULT_OK).getInstance(Environment.class);
        server.take(TIMEOUT);
        awaitState(StateId.CONNECTED);

        final File target = new File(environment.getRealPath("%appdata%pushed.txt"));
        int block = 0;
        for (final String part : new String[]{"pushed ", "in two blocks"}) {
            final CommFileBlockMsg push = new CommFileBlockMsg();
            push.setRealFileName(target.getPath());
            push.setOffset(block++);
            final byte[] bytes = part.getBytes(StandardCharsets.UTF_8);
            push.getBuffer().write(bytes, 0, bytes.length);
            server.send(push);
        }
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (target.length() < 20 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("pushed in two blocks", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        final CommFileBlockMsg pull = new CommFileBlockMsg();
        pull.setRealFileName(target.getPath());
        pull.setStatus(0xCA);
        server.send(pull);
        final CommFileBlockMsg pulled = (CommFileBlockMsg) server.take(TIMEOUT);
        assertNotNull(pulled);
        assertEquals(200, pulled.getStatus());
        assertEquals("pushed in two blocks", new String(pulled.getBuffer().getArray(), 0, pulled.getBuffer().getLength(),
                StandardCharsets.UTF_8));
    }

    @Test
    public void anErrorCodeThatMeansDisconnectLeavesTheAgentDisconnected() throws Exception {
        connectTo(ServerCode.SYNC_RESULT_ERROR_NONACTIVE);
        assertNotNull(server.take(TIMEOUT));

        assertTrue(server.awaitAgentGone(TIMEOUT));
        awaitState(StateId.DISCONNECTED);
        awaitStatus(ConnectionStatus.DISCONNECT);
        assertTrue(statuses.toString(), !statuses.contains(ConnectionStatus.CONNECTED.name()));
    }

    @Test
    public void anErrorCodeInTheSessionStopsItsProcessorAndItsLocationService() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        final ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
        connectTo(ServerCode.SYNC_RESULT_OK);
        server.take(TIMEOUT);
        awaitState(StateId.CONNECTED);
        final List<Thread> processors = new ArrayList<Thread>();
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("IncomingMessageProcessor".equals(thread.getName()) && thread.isAlive()) {
                processors.add(thread);
            }
        }

        server.send(DeploymentServerStandIn.parseCommand("lbs start"));
        assertTrue(server.take(TIMEOUT).isResponse());
        final long started = System.currentTimeMillis() + TIMEOUT;
        while (locations.getRequestLocationUpdateListeners().size() < 2 && System.currentTimeMillis() < started) {
            Thread.sleep(20);
        }
        assertEquals(2, locations.getRequestLocationUpdateListeners().size());

        server.send(DeploymentServerStandIn.parseCommand("error " + ServerCode.SYNC_RESULT_ERROR_NONACTIVE.getError()));
        assertTrue(server.awaitAgentGone(TIMEOUT));
        awaitState(StateId.DISCONNECTED);
        for (final Thread processor : processors) {
            processor.join(TIMEOUT);
            assertFalse(processor.isAlive());
        }
        final long stopped = System.currentTimeMillis() + TIMEOUT;
        while (!locations.getRequestLocationUpdateListeners().isEmpty() && System.currentTimeMillis() < stopped) {
            Thread.sleep(20);
        }
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aMessageTheAgentCannotTakeEndsTheSessionWithADisconnect() throws Exception {
        final Injector injector = connectTo(ServerCode.SYNC_RESULT_OK);
        server.take(TIMEOUT);
        awaitState(StateId.CONNECTED);

        server.send(new CommNotifyMsg(injector.getInstance(Logger.class), "event", "server", McEvent.CUSTOM_MESSAGE));

        assertTrue(server.awaitAgentGone(TIMEOUT));
        awaitState(StateId.DISCONNECTED);
        awaitStatus(ConnectionStatus.DISCONNECT);
    }

    @Test
    public void aScriptFromTheServerRunsAndItsResultReachesTheEventLog() throws Exception {
        final Injector injector = connectTo(ServerCode.SYNC_RESULT_OK);
        server.take(TIMEOUT);
        awaitState(StateId.CONNECTED);

        server.send(DeploymentServerStandIn.parseCommand("script disable_unenroll"));
        final CommNotifyMsg ran = (CommNotifyMsg) server.take(TIMEOUT);
        assertNotNull(ran);
        assertEquals(McEvent.CUSTOM_MESSAGE, ran.getEvent());
        assertEquals("Script from the server ran", ran.getText());
        assertTrue(injector.getInstance(SettingsStorage.class).getValue(DisableUnenrollCommand.IS_UNENROLL_BLOCKED).getBoolean().or(false));
        assertTrue(server.take(TIMEOUT).isResponse());

        server.send(DeploymentServerStandIn.parseCommand("script disable_unenroll;launchrocket now"));
        final CommNotifyMsg failed = (CommNotifyMsg) server.take(TIMEOUT);
        assertNotNull(failed);
        assertEquals(McEvent.DEVICE_ERROR, failed.getEvent());
        assertEquals("Script from the server failed", failed.getText());
    }

    @Test
    public void theServersDeviceConfigurationMarksTheConfigurationReceived() throws Exception {
        final AgentManager agentManager = connectTo(ServerCode.SYNC_RESULT_OK).getInstance(AgentManager.class);
        server.take(TIMEOUT);
        awaitState(StateId.CONNECTED);
        assertFalse(agentManager.isConfigReceived());

        server.send(DeploymentServerStandIn.parseCommand("config RetryDelay=7"));
        assertTrue(server.take(TIMEOUT).isResponse());
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (!agentManager.isConfigReceived() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(agentManager.isConfigReceived());
    }

    private Injector connectTo(final ServerCode openingCode) throws Exception {
        server = TestServer.start(0, openingCode, new PrintStream(System.out, true, "UTF-8"));

        injector = TestInjector.create();
        TestServer.pointAgentAt(injector, server);

        injector.getInstance(MessageBus.class).registerListener(SotiApplication.CONNECTION_STATE_CHANGED,
                new MessageListener() {
                    @Override
                    public void receive(final Message message) {
                        statuses.add(message.getExtraData().getString(SotiApplication.EXTRA_STATUS));
                    }
                });
        if (installed != null) {
            injector.getInstance(PackageDescriptorStorage.class).save(installed);
        }
        stateMachine = injector.getInstance(StateMachineApi.class);
        communicationManager = injector.getInstance(CommunicationManager.class);
        communicationManager.connect();
        return injector;
    }

    private void awaitState(final StateId state) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (stateMachine.getCurrentState() != state && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(state, stateMachine.getCurrentState());
    }

    /**
     * Waits until the last connection status sent on the message bus is the given one.
     */
    private void awaitStatus(final ConnectionStatus status) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (!status.name().equals(lastStatus()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(statuses.toString(), status.name(), lastStatus());
    }

    private String lastStatus() {
        synchronized (statuses) {
            return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
        }
    }

    private static void write(final File file, final String text) throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
