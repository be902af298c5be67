package net.quaritor.mobicontrol.pendingaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Injector;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.encryption.StorageEncryptionAction;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.StorageEncryptionDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A pending action shows the agent's notification and a row in the pending action list; acting on
 * the row sends the action's message, and once the action is resolved the list closes and the
 * notification goes.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingActionTest {
    private static final int NOTIFICATION_ID = 412304792;
    private static final String DESTINATION = "net.quaritor.mobicontrol.policy.messagebus.pending.TEST";
    private static final long TIMEOUT = 10000;

    private DeploymentServerStandIn server;
    private CommunicationManager communicationManager;

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
    }

    @Test
    public void pendingActionIsListedAndGoneOnceResolved() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Injector injector = TestInjector.create();
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);
        final List<Message> sent = new ArrayList<>();
        injector.getInstance(MessageBus.class).registerListener(DESTINATION, sent::add);
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        pendingActions.add(new PendingAction(PendingActionType.PASSWORD_EXPIRING, "Change the password", "It expires soon",
                Message.forDestinationAndAction(DESTINATION, "apply")));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
        final ActivityController<PendingActionActivity> controller = Robolectric.buildActivity(PendingActionActivity.class).setup();
        final ListView list = controller.get().getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getCount());
        final TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("Change the password", title.getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, sent.size());
        assertEquals("apply", sent.get(0).getAction());

        pendingActions.deleteByType(PendingActionType.PASSWORD_EXPIRING);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
    }

    @Test
    public void aPromptOpenedByAServerScriptLeavesTheServerLinkFree() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(devicePolicyManager).setActiveAdmin(new ComponentName(context, DeviceAdminProxy.class));
        shadowOf(devicePolicyManager).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));
        final Injector injector = TestInjector.create();
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.fromString("Encryption.cmd_internal"),
                StorageValue.fromStorageValueSerializable(StorageEncryptionAction.ENCRYPT));
        TestServer.pointAgentAt(injector, server);
        communicationManager = injector.getInstance(CommunicationManager.class);
        TestServer.connect(injector, server);

        server.send(DeploymentServerStandIn.parseCommand("script apply encryption"));

        CommMsgBase answer;
        do {
            answer = server.take(TIMEOUT);
            assertNotNull("the server got no answer while the prompt was open", answer);
        } while (!(answer instanceof CommNotifyMsg && "Script from the server ran".equals(((CommNotifyMsg) answer).getText())));
        Intent prompt = null;
        for (int i = 0; i < 100 && prompt == null; i++) {
            Thread.sleep(50);
            prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(StorageEncryptionDialogActivity.class.getName(), prompt.getComponent().getClassName());
    }

}
