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

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;


import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Enrollment from the welcome and enrollment screens against the deployment-server stand-in, with
 * the test playing the host for the agent service the enrollment starts.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private static final long TIMEOUT = 10000;

    private DeploymentServerStandIn server;
    private Injector injector;
    private ActivityController<EnrollmentActivity> controller;
    private ServiceController<MobiControlService> service;

    @Before
    public void startAgent() throws Exception {
        server = TestServer.start(0, ServerCode.SYNC_ENROLLMENT_OK, new PrintStream(System.out, true, "UTF-8"));

        injector = TestInjector.create();

        TestServer.pointAgentAt(injector, null);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        injector.getInstance(CommunicationManager.class).disconnect();
        server.close();
    }

    @Test
    public void enrollmentByAddressFromTheWelcomeScreenStartsTheServiceReachesTheServerAndEndsOnMainConnected()
            throws Exception {
        final SplashActivity welcome = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        controller = Robolectric.buildActivity(EnrollmentActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        final EnrollmentActivity activity = controller.get();
        type(R.id.EnrollmentIdField, "127.0.0.1:" + server.getPort());
        type(R.id.EnrollmentSiteName, "Head office");
        type(R.id.EnrollmentDeviceClass, "Tablets");
        activity.findViewById(R.id.EnrollmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("127.0.0.1:" + server.getPort()),
                injector.getInstance(ConnectionSettings.class).getDeploymentServers());
        assertEquals("Head office", injector.getInstance(SettingsStorage.class)
                .getValue(StorageKey.forSectionAndKey("Info", "SiteName")).getString().orNull());
        assertEquals(activity.getString(R.string.EnrollmentProgressText), status());
        service = TestInjector.hostService(service);
        final String snapshot = snapshotOf(server.take(TIMEOUT));
        assertTrue(snapshot, snapshot.contains("SiteName=Head office") && snapshot.contains("DeviceClass=Tablets"));
        assertTrue(snapshot, snapshot.contains("PasscodePresent=") && snapshot.contains("PasscodeIsCompliantWithProfiles="));

        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(injector.getInstance(ConnectionSettings.class).isEnrolled());
        final Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.quaritor.mobicontrol.ui.Main", main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(StateId.CONNECTED, injector.getInstance(StateMachineApi.class).getCurrentState());
    }

    @Test
    public void anEnrollmentIdGoesToTheKnownServerWithTheDeviceInformation() throws Exception {
        injector.getInstance(ConnectionSettings.class).setDeploymentServers(Collections.singletonList("127.0.0.1:" + server.getPort()));
        controller = Robolectric.buildActivity(EnrollmentActivity.class).setup();
        type(R.id.EnrollmentIdField, "AB12CD34");
        controller.get().findViewById(R.id.EnrollmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service = TestInjector.hostService(service);

        final String snapshot = snapshotOf(server.take(TIMEOUT));
        assertTrue(snapshot, snapshot.contains("EnrollmentId=AB12CD34"));
        awaitState(StateId.CONNECTED);
    }

    @Test
    public void wrongInputAndAnIdWithoutServerAreShownAndNothingConnects() throws Exception {
        controller = Robolectric.buildActivity(EnrollmentActivity.class).setup();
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

    private static String snapshotOf(final CommMsgBase deviceInfo) throws IOException {
        assertTrue(String.valueOf(deviceInfo), deviceInfo instanceof CommDevInfoMsg);
        ((CommDevInfoMsg) deviceInfo).getSnapshotData().rewind();
        return ((CommDevInfoMsg) deviceInfo).getSnapshotData().readString();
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
