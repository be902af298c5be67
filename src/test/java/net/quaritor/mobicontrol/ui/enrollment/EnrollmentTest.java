package net.quaritor.mobicontrol.ui.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Injector;

import java.io.PrintStream;
import java.util.Collections;


import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Enrollment from the enrollment screen against the deployment-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private static final long TIMEOUT = 10000;

    private DeploymentServerStandIn server;
    private Injector injector;
    private ActivityController<EnrollmentActivity> controller;

    @Before
    public void startAgent() throws Exception {
        server = TestServer.start(0, ServerCode.SYNC_ENROLLMENT_OK, new PrintStream(System.out, true, "UTF-8"));

        injector = TestInjector.create();

        TestServer.pointAgentAt(injector, null);
        controller = Robolectric.buildActivity(EnrollmentActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        injector.getInstance(CommunicationManager.class).disconnect();
        server.close();
    }

    @Test
    public void enrollmentByDeploymentServerAddressReachesTheServerAndOpensMain() throws Exception {
        final EnrollmentActivity activity = controller.get();
        type(R.id.EnrollmentIdField, "127.0.0.1:" + server.getPort());
        type(R.id.EnrollmentSiteName, "Head office");
        type(R.id.EnrollmentDeviceClass, "Tablets");
        activity.findViewById(R.id.EnrollmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("127.0.0.1:" + server.getPort()),
                injector.getInstance(ConnectionSettings.class).getDeploymentServers());
        assertEquals("Head office", injector.getInstance(SettingsStorage.class)
                .getValue(BaseEnrollmentActivityController.SITE_NAME).getString().orNull());
        assertEquals(activity.getString(R.string.EnrollmentProgressText), status());
        assertTrue(server.take(TIMEOUT) instanceof CommDevInfoMsg);
        awaitState(StateId.ENROLLING);

        injector.getInstance(ConnectionSettings.class).setEnrolled(true);
        injector.getInstance(MessageBus.class).sendMessageSilently(BaseEnrollmentActivityController.ENROLLMENT_OK);
        shadowOf(Looper.getMainLooper()).idle();

        final Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.quaritor.mobicontrol.ui.Main", main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongInputAndAnIdWithoutServerAreShownAndNothingConnects() throws Exception {
        final EnrollmentActivity activity = controller.get();
        type(R.id.EnrollmentIdField, "not an id!");
        activity.findViewById(R.id.EnrollmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.EnrollmentWrongInput), status());

        type(R.id.EnrollmentIdField, "AB12CD34");
        activity.findViewById(R.id.EnrollmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.EnrollmentConnectionFailed), status());
        assertTrue(injector.getInstance(StateMachineApi.class).isDisconnected());

        controller.pause();
        assertFalse(activity.isFinishing());
    }

    private void type(final int field, final String text) {
        ((EditText) controller.get().findViewById(field)).setText(text);
    }

    private String status() {
        return ((TextView) controller.get().findViewById(R.id.EnrollmentStatus)).getText().toString();
    }

    private void awaitState(final StateId state) throws InterruptedException {
        final StateMachineApi stateMachine = injector.getInstance(StateMachineApi.class);
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (stateMachine.getCurrentState() != state && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(state, stateMachine.getCurrentState());
    }
}
