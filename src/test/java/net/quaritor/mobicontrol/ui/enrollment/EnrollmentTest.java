package net.quaritor.mobicontrol.ui.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Injector;
import com.google.inject.Provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.SSLContext;

import net.quaritor.comm.CommDevInfoMsg;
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
import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;
import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Enrollment from the enrollment screen against the deployment-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private static final long TIMEOUT = 10000;
    private static final char[] PASSWORD = "standin".toCharArray();
    private static File keyStoreFile;

    private DeploymentServerStandIn server;
    private Injector injector;
    private ActivityController<EnrollmentActivity> controller;

    @BeforeClass
    public static void makeServerKey() throws Exception {
        final File dir = Files.createTempDirectory("standin").toFile();
        keyStoreFile = new File(dir, "standin.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "keytool", "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
    }

    @Before
    public void startAgent() throws Exception {
        final SSLContext serverContext;
        try (InputStream keyStore = new FileInputStream(keyStoreFile)) {
            serverContext = DeploymentServerStandIn.serverContext(keyStore, PASSWORD);
        }
        server = new DeploymentServerStandIn(serverContext, 0, ServerCode.SYNC_ENROLLMENT_OK.getError(),
                new PrintStream(System.out, true, "UTF-8"));
        server.start();

        final ApplicationStateWrapper started = TestInjector.start();
        injector = started.getInjector().createChildInjector(new BaseCommunicationModule() {
        });
        final Provider<Injector> provider = new Provider<Injector>() {
            @Override
            public Injector get() {
                return injector;
            }
        };
        final InjectorBootstrapper bootstrapper = InjectorBootstrapper.createDefault();
        bootstrapper.initializeInjectorAsync(provider, new InjectorCallback() {
            @Override
            public void onInjector(final Injector ready) {
            }
        });
        final Field field = BaseApplication.class.getDeclaredField("state");
        field.setAccessible(true);
        field.set(null, new ApplicationStateWrapper(RuntimeEnvironment.getApplication(), bootstrapper, provider));

        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(keyStoreFile)) {
            store.load(input, PASSWORD);
        }
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Comm", "ServerCertificate"),
                StorageValue.fromString(Base64.encodeToString(store.getCertificate("standin").getEncoded(), Base64.NO_WRAP)));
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
