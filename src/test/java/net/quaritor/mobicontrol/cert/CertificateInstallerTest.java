package net.quaritor.mobicontrol.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.security.KeyChain;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.ui.GenericAndroidCertInstallerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * A certificate with its private key that the deployment-server stand-in sends waits behind an
 * install-certificate pending action and is installed through the platform's KeyChain screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateInstallerTest {
    private static final long TIMEOUT = 10000;
    private static final String PASSWORD = "secret";

    private DeploymentServerStandIn server;
    private CommunicationManager communicationManager;
    private Injector injector;
    private X509Certificate sent;

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
    }

    @Test
    public void serverCertificateIsInstalledThroughKeyChainFromItsPendingAction() throws Exception {
        final Activity installer = openInstallerFromPendingAction();
        final ShadowActivity screen = shadowOf(installer);
        final ShadowActivity.IntentForResult keyPair = screen.getNextStartedActivityForResult();
        assertEquals(KeyChain.createInstallIntent().getAction(), keyPair.intent.getAction());
        assertEquals("wifi-client", keyPair.intent.getStringExtra(KeyChain.EXTRA_NAME));
        assertArrayEquals(sent.getPublicKey().getEncoded(), keyPair.intent.getByteArrayExtra("KEY"));
        assertNotNull(keyPair.intent.getByteArrayExtra("PKEY"));

        screen.receiveResult(keyPair.intent, Activity.RESULT_OK, null);
        final ShadowActivity.IntentForResult certificate = screen.getNextStartedActivityForResult();
        assertArrayEquals(sent.getEncoded(), certificate.intent.getByteArrayExtra(KeyChain.EXTRA_CERTIFICATE));

        screen.receiveResult(certificate.intent, Activity.RESULT_OK, null);
        final CertificateMetadata installed = injector.getInstance(CertificateMetadataStorage.class)
                .findCertificate(sent.getIssuerDN().getName(), sent.getSerialNumber());
        assertNotNull(installed);
        assertEquals("wifi-client", installed.getAlias());
        assertEquals(Origin.MANAGED, installed.getOrigin());
        assertTrue(injector.getInstance(PendingCertificateStore.class).getPendingCertificates().isEmpty());
        assertTrue(pendingActions().isEmpty());
        assertTrue(installer.isFinishing());
    }

    @Test
    public void cancelledInstallationKeepsTheCertificatePending() throws Exception {
        final Activity installer = openInstallerFromPendingAction();
        final ShadowActivity screen = shadowOf(installer);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(installer.isFinishing());
        assertTrue(injector.getInstance(CertificateMetadataStorage.class).getCertificates().isEmpty());
        assertEquals(1, injector.getInstance(PendingCertificateStore.class).getPendingCertificates().size());
        assertEquals(1, pendingActions().size());
    }

    /**
     * The stand-in sends the certificate; its pending action is listed, and acting on it opens the
     * installer screen.
     */
    private Activity openInstallerFromPendingAction() throws Exception {
        injector = connect();
        final File pkcs12 = makeClientCertificate();
        sent = readCertificate(pkcs12);

        server.send(DeploymentServerStandIn.parseCommand("cert wifi-client " + pkcs12.getPath() + " " + PASSWORD));
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (pendingActions().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        final List<PendingAction> listed = pendingActions();
        assertEquals(1, listed.size());
        assertEquals("Certificate installation", listed.get(0).getTitle());

        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.clearNextStartedActivities();
        injector.getInstance(MessageBus.class).sendMessage(listed.get(0).getMessage());
        final Intent opened = application.getNextStartedActivity();
        assertEquals(GenericAndroidCertInstallerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("wifi-client", opened.getStringExtra("alias"));
        return Robolectric.buildActivity(GenericAndroidCertInstallerActivity.class, opened).setup().get();
    }

    private List<PendingAction> pendingActions() {
        return injector.getInstance(PendingActionManager.class).getPendingActionsByType(PendingActionType.INSTALL_CERTIFICATE);
    }

    private static File makeClientCertificate() throws Exception {
        final File file = new File(Files.createTempDirectory("cert").toFile(), "wifi-client.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "keytool", "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=device-1, O=Example", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", PASSWORD).redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        return file;
    }

    private static X509Certificate readCertificate(final File pkcs12) throws Exception {
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(pkcs12)) {
            store.load(input, PASSWORD.toCharArray());
        }
        return (X509Certificate) store.getCertificate("client");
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
