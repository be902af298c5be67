package net.quaritor.mobicontrol.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import net.quaritor.comm.CommMessageCenterMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.module.BaseCommunicationModule;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.ApplicationStateWrapper;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message the deployment-server stand-in sends lands in the message center with its notification,
 * is read the way the details screen reads it and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private static final long TIMEOUT = 10000;
    private static final char[] PASSWORD = "standin".toCharArray();

    private DeploymentServerStandIn server;
    private CommunicationManager communicationManager;

    @After
    public void tearDown() throws Exception {
        if (communicationManager != null) {
            communicationManager.disconnect();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void aServerMessageLandsUnreadWithANotificationIsReadAndDeleted() throws Exception {
        final Injector injector = connect();

        server.send(DeploymentServerStandIn.parseCommand("message Meeting at ten in room 4"));
        final CommMsgBase answer = server.take(TIMEOUT);
        assertNotNull(answer);
        assertEquals(CommMessageCenterMsg.TYPE, answer.getType());
        assertTrue(answer.isResponse());

        final MessageManager messages = injector.getInstance(MessageManager.class);
        final List<MessageEntryItem> listed = messages.getMessages();
        assertEquals(1, listed.size());
        final MessageEntryItem message = listed.get(0);
        assertEquals("Meeting at ten in room 4", message.getText());
        assertFalse(message.isRead());

        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Message Center", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Meeting at ten in room 4", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Main.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("Meeting at ten in room 4", messages.getItem(message.getId()).getText());
        assertTrue(messages.getMessages().get(0).isRead());

        messages.deleteMessage(message.getId());
        assertTrue(messages.getMessages().isEmpty());
    }

    private Injector connect() throws Exception {
        final File keyStoreFile = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "keytool", "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(keyStoreFile)) {
            store.load(input, PASSWORD);
        }
        final SSLContext serverContext;
        try (InputStream input = new FileInputStream(keyStoreFile)) {
            serverContext = DeploymentServerStandIn.serverContext(input, PASSWORD);
        }
        server = new DeploymentServerStandIn(serverContext, 0, ServerCode.SYNC_RESULT_OK.getError(),
                new PrintStream(System.out, true, "UTF-8"));
        server.start();

        final ApplicationStateWrapper state = TestInjector.start();
        final Field field = BaseApplication.class.getDeclaredField("state");
        field.setAccessible(true);
        field.set(null, state);
        final Injector injector = state.getInjector().createChildInjector(new BaseCommunicationModule() {
        });
        final ConnectionSettings settings = injector.getInstance(ConnectionSettings.class);
        settings.setDeploymentServers(Collections.singletonList("127.0.0.1:" + server.getPort()));
        settings.setEnrolled(true);
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Comm", "ServerCertificate"),
                StorageValue.fromString(Base64.encodeToString(store.getCertificate("standin").getEncoded(), Base64.NO_WRAP)));

        communicationManager = injector.getInstance(CommunicationManager.class);
        communicationManager.connect();
        assertNotNull(server.take(TIMEOUT));
        final StateMachineApi stateMachine = injector.getInstance(StateMachineApi.class);
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (stateMachine.getCurrentState() != StateId.CONNECTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(StateId.CONNECTED, stateMachine.getCurrentState());
        return injector;
    }
}
