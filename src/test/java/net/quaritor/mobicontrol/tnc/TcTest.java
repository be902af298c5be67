package net.quaritor.mobicontrol.tnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.inject.Injector;

import java.io.PrintStream;

import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The terms and conditions screen: pending terms are shown at the agent's start and when the
 * server's configuration arrives; accepting records the decision and asks the service to send the
 * device information.
 */
@RunWith(RobolectricTestRunner.class)
public class TcTest {
    private static final long TIMEOUT = 10000;

    private DeploymentServerStandIn server;
    private CommunicationManager communicationManager;

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
    }

    @Test
    public void pendingTermsAreShownAtTheStartAndWhenTheServersConfigurationArrives() throws Exception {
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));
        final SettingsStorage settings = TestInjector.create().getInstance(SettingsStorage.class);
        settings.setValue(TcStorage.TC_STATE_KEY, StorageValue.fromInt(TcState.PENDING_FOR_ACCEPTANCE.getValue()));
        settings.setValue(TcStorage.TC_LINK_KEY, StorageValue.fromString("http://127.0.0.1/tc"));

        final Injector injector = TestInjector.restart();
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(TcNotificationManager.TC_NOTIFICATION_ID));

        TestServer.pointAgentAt(injector, server);
        communicationManager = injector.getInstance(CommunicationManager.class);
        TestServer.connect(injector, server);
        Robolectric.buildActivity(Main.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        server.send(DeploymentServerStandIn.parseCommand("config RetryDelay=5"));

        assertEquals(TcActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingTheTermsRecordsTheDecisionAndSendsTheDeviceInfo() throws Exception {
        final Injector injector = TestInjector.create();
        final TcStorage storage = injector.getInstance(TcStorage.class);
        injector.getInstance(TcManager.class).showDialog(true);
        assertTrue(storage.isTcPending());
        assertEquals(AgentTcState.FIRST_ENROLLMENT_TC_PENDING, storage.getAgentTcState());

        final ActivityController<TcActivity> controller = Robolectric.buildActivity(TcActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final TcActivity activity = controller.get();
        final Button accept = (Button) activity.findViewById(R.id.tnc_accept_button);
        assertFalse(accept.isEnabled());
        ((CheckBox) activity.findViewById(R.id.tnc_checkbox)).setChecked(true);
        accept.performClick();

        assertTrue(storage.isTcAccepted());
        assertEquals(AgentTcState.FIRST_ENROLLMENT_TC_ACCEPTED, storage.getAgentTcState());
        assertTrue(storage.getDecisionTimeLong() > 0);
        assertTrue(activity.isFinishing());
        assertEquals(MobiControlService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent nextStartedActivity() throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }
}
