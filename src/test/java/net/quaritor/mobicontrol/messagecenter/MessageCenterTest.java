package net.quaritor.mobicontrol.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.inject.Injector;

import java.io.PrintStream;
import java.util.List;


import net.quaritor.comm.CommMessageCenterMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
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

    private DeploymentServerStandIn server;
    private CommunicationManager communicationManager;

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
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
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));
        final Injector injector = TestInjector.create();
        TestServer.pointAgentAt(injector, server);

        communicationManager = injector.getInstance(CommunicationManager.class);
        TestServer.connect(injector, server);
        return injector;
    }
}
