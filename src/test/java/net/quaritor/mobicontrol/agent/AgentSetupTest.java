package net.quaritor.mobicontrol.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An agent that knows no deployment server takes its configuration from the setup file on the
 * external storage, the last numbered copy winning.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentSetupTest {

    @Test
    public void unconfiguredAgentReadsTheSetupFileAndBecomesConfigured() throws IOException {
        final File root = Environment.getExternalStorageDirectory();
        write(new File(root, "mcsetup.ini"), "[Comm]\r\nDeploymentServers=10.0.0.1:5494\r\n");
        write(new File(root, "mcsetup (1).ini"), "; the agent's setup\r\n[Comm]\r\nDeploymentServers=\"127.0.0.1:8443\"\r\n"
                + "RetryDelay=5\r\n\r\n[Device]\r\nTCLink=http://127.0.0.1/tc\r\n");
        final Injector injector = TestInjector.create();
        final AgentManager agentManager = injector.getInstance(AgentManager.class);
        assertFalse(agentManager.isConfigured());

        agentManager.loadConfigurationFromExternalStorage();

        assertTrue(agentManager.isConfigured());
        assertEquals(Collections.singletonList("127.0.0.1:8443"), injector.getInstance(ConnectionSettings.class).getDeploymentServers());
        assertEquals(5000, injector.getInstance(ConnectionSettings.class).getRetryDelay());
        assertEquals("http://127.0.0.1/tc", injector.getInstance(SettingsStorage.class)
                .getValue(StorageKey.forSectionAndKey("Device", "TCLink")).getString().orNull());
    }

    @Test
    public void withoutSettingsTheStartOpensTheWelcomeScreenAndNoSetupFileConfiguresTheAgent() {
        final AgentManager agentManager = BaseApplication.getInjector().getInstance(AgentManager.class);
        final Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), welcome.getComponent().getClassName());

        agentManager.loadConfigurationFromExternalStorage();

        assertFalse(agentManager.isConfigured());
    }

    private static void write(final File file, final String text) throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
