package net.quaritor.mobicontrol.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;
import net.quaritor.mobicontrol.packager.pcg.PackageState;
import net.quaritor.mobicontrol.script.command.ApplyCommand;
import net.quaritor.mobicontrol.script.command.DisableUnenrollCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Environment;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
    private static final String USER = "agent";
    private static final String PASSWORD = "secret";

    private FtpServer ftpServer;
    private File ftpRoot;
    private int ftpPort;

    @Before
    public void setUp() throws IOException, FtpException {
        ftpRoot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ftproot");
        new File(ftpRoot, "pkg").mkdirs();
        write(new File(ftpRoot, "first.txt"), "first file");
        write(new File(ftpRoot, "pkg/second.txt"), "second file");

        final ServerSocket probe = new ServerSocket(0);
        ftpPort = probe.getLocalPort();
        probe.close();

        final ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        final BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>emptyList());
        final FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.getUserManager().save(user);
        ftpServer = factory.createServer();
        ftpServer.start();
    }

    @After
    public void tearDown() {
        ftpServer.stop();
    }

    @Test
    public void scriptRunsItsKnownCommandsAndReportsTheUnknownOne() throws IOException {
        final Injector injector = TestInjector.create();
        final Environment environment = injector.getInstance(Environment.class);
        write(new File(environment.getScriptFolder(), "job.txt"),
                "FTP " + url("pkg/second.txt") + " \"copy of second.txt\"\n"
                        + "\n"
                        + "launchrocket now\n"
                        + "disable_unenroll\n");

        final boolean allOk = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class))
                .executeFromScriptFolder("job.txt");

        assertFalse(allOk);
        assertEquals("second file", read(new File(environment.getAppDataFolder(), "copy of second.txt")));
        assertTrue(injector.getInstance(SettingsStorage.class).getValue(DisableUnenrollCommand.IS_UNENROLL_BLOCKED).getBoolean().or(false));
        assertTrue(logged("unknown command 'launchrocket'"));
    }

    @Test
    public void applyLooksUpTheFeatureInTheApplyHandlerMap() {
        final Injector injector = TestInjector.create();
        final Map<String, ScriptCommand> commands = injector.getInstance(Key.get(new TypeLiteral<Map<String, ScriptCommand>>() {
        }));

        assertEquals(CommandResult.OK, commands.get(ApplyCommand.NAME).execute(new String[]{"CallPolicy"}));
        assertEquals(CommandResult.FAILED, commands.get(ApplyCommand.NAME).execute(new String[]{"Teleporter"}));
        assertTrue(logged("no handler for feature 'teleporter', known features: ["));
    }

    @Test
    public void agentWipeUninstallsTheInstalledPackagesAndEmptiesThePackageTable() throws Exception {
        final Injector injector = TestInjector.create();
        final PackageDescriptorStorage packages = injector.getInstance(PackageDescriptorStorage.class);
        packages.save(new PackageDescriptor(null, "installed.pcg", PackageState.Installed, "1", null, "1", 0, 0, false));
        packages.save(new PackageDescriptor(null, "pending.pcg", PackageState.PendingInstall, "1", null, "2", 0, 0, false));

        injector.getInstance(MessageBus.class).sendMessage(Message.forDestination("net.quaritor.mobicontrol.agentWipe"));

        assertTrue(logged("no package file for installed.pcg, only its record is dropped"));
        assertTrue(packages.findInstalled().isEmpty());
        assertTrue(packages.getAllPendingPackages().isEmpty());
    }

    @Test
    public void ftpFetchesAFileFromTheServerIntoTheAgentsFolder() throws IOException {
        final Injector injector = TestInjector.create();
        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final File folder = new File(injector.getInstance(Environment.class).getAppDataFolder());

        assertEquals(CommandResult.OK, executor.executeLine("ftp " + url("pkg/second.txt")));
        assertEquals("second file", read(new File(folder, "second.txt")));

        assertEquals(CommandResult.FAILED, executor.executeLine("ftp " + url("pkg/missing.txt")));
        assertFalse(new File(folder, "missing.txt").exists());
        assertEquals(CommandResult.FAILED, executor.executeLine("ftp ftp://" + USER + ":wrong@127.0.0.1:" + ftpPort + "/first.txt"));
        assertFalse(new File(folder, "first.txt").exists());
    }

    @Test
    @Config(shadows = ScriptTest.ShadowActivityManagerService.class)
    public void setlocaleHandsTheSystemTheNewLocale() throws Exception {
        final ScriptFileExecutor executor = TestInjector.restartSignedGenericAgent()
                .getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));

        assertEquals(CommandResult.OK, executor.executeLine("setlocale fr"));
        assertEquals("fr", ShadowActivityManagerService.updated.locale.getLanguage());
    }

    /**
     * The system's activity manager service, which hands out its configuration and keeps the one
     * it is given.
     */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class ShadowActivityManagerService {
        static Configuration updated;

        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        if ("updateConfiguration".equals(method.getName())) {
                            updated = (Configuration) args[0];
                            return true;
                        }
                        return "getConfiguration".equals(method.getName()) ? new Configuration() : null;
                    });
        }
    }

    private String url(final String path) {
        return "ftp://" + USER + ":" + PASSWORD + "@127.0.0.1:" + ftpPort + "/" + path;
    }

    private static boolean logged(final String text) {
        for (final ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void write(final File file, final String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(final File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
