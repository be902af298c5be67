package net.quaritor.mobicontrol.packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.google.inject.Injector;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;
import net.quaritor.mobicontrol.packager.pcg.PackageState;
import net.quaritor.mobicontrol.util.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Packages from the server's delta package list, sent by the deployment-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagerTest {
    private static final long TIMEOUT = 10000;
    private static final long INSTALL_DELAY = 2000;

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> eventLog = Collections.synchronizedList(new ArrayList<String>());
    private DeploymentServerStandIn server;
    private CommunicationManager communicationManager;

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
    }

    @Test
    public void aListedPackageInstallsAtItsTimeAndAnUnlistedPendingOneIsUninstalled() throws Exception {
        final Injector injector = connect();
        final PackageDescriptorStorage packages = injector.getInstance(PackageDescriptorStorage.class);
        packages.save(new PackageDescriptor(null, "old.pcg", PackageState.PendingInstall, "1", null, "8", 0, 0, false));
        final long installTime = System.currentTimeMillis() + INSTALL_DELAY;

        server.send(DeploymentServerStandIn.parseCommand("packages Pck=new.pcg,PckId=9,Ver=2,UseUTC=1,InstallDate=" + installTime));
        assertTrue(takeResponse(CommDeltaPackageListMsg.TYPE).isResponse());
        assertEquals(PackageState.PendingInstall, packages.findByName("new.pcg").getState());
        runInstallerService(DefaultSotiPackageManager.ACTION_UNINSTALL, "old.pcg");
        assertEquals(PackageState.UninstalledReportPending, packages.findByName("old.pcg").getState());
        assertTrue(eventLog().isEmpty());

        // The package file comes down through the server's file transfer: the package waits for its install time.
        final File pcg = File.createTempFile("new", ".pcg");
        Files.write(pcg.toPath(), "package".getBytes(StandardCharsets.UTF_8));
        final String pkgFolder = injector.getInstance(Environment.class).getAppDataPkgFolder();
        server.send(DeploymentServerStandIn.parseCommand("file " + pcg + " " + pkgFolder + "new.pcg"));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(installTime);
        assertEquals(PackageState.Downloaded, packages.findByName("new.pcg").getState());
        assertNull(shadowOf(application).peekNextStartedService());

        Thread.sleep(Math.max(0, installTime - System.currentTimeMillis()) + 50);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        final String path = runInstallerService(DefaultSotiPackageManager.ACTION_INSTALL, "new.pcg");

        assertEquals(pkgFolder + "new.pcg", path);
        assertEquals(new File(path).getPath(), shadowOf(application).getNextStartedActivity().getData().getPath());
        assertEquals(PackageState.Installed, packages.findByName("new.pcg").getState());
        assertNull(packages.findByName("old.pcg"));
        assertTrue(eventLog().toString(), eventLog.contains("Package new.pcg installed"));
        assertTrue(eventLog.toString(), eventLog.contains("Package old.pcg uninstalled"));
    }

    private Injector connect() throws Exception {
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));

        final Injector injector = TestInjector.create();
        TestServer.pointAgentAt(injector, server);
        communicationManager = injector.getInstance(CommunicationManager.class);
        TestServer.connect(injector, server);
        return injector;
    }

    private CommMsgBase takeResponse(final int type) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < deadline) {
            final CommMsgBase message = server.take(TIMEOUT);
            if (message != null && message.getType() == type) {
                return message;
            }
            keepEventLogEntry(message);
        }
        throw new AssertionError("no answer of type " + type);
    }

    /**
     * The entries the server's event log has received so far.
     */
    private List<String> eventLog() throws InterruptedException {
        CommMsgBase message;
        while ((message = server.take(1000)) != null) {
            keepEventLogEntry(message);
        }
        return eventLog;
    }

    private void keepEventLogEntry(final CommMsgBase message) {
        if (message instanceof CommNotifyMsg) {
            eventLog.add(((CommNotifyMsg) message).getText());
        }
    }

    /**
     * Runs the package installer service on the next intent started for it and answers the
     * package path it was given.
     */
    private String runInstallerService(final String action, final String packageName) {
        final Intent intent = shadowOf(application).getNextStartedService();
        assertNotNull(intent);
        assertEquals(PackageInstallerService.class.getName(), intent.getComponent().getClassName());
        assertNotNull(application.getPackageManager().resolveService(intent, 0));
        assertEquals(action, intent.getAction());
        assertEquals(packageName, intent.getStringExtra(DefaultSotiPackageManager.EXTRA_PACKAGE_NAME));
        Robolectric.buildIntentService(PackageInstallerService.class, intent).create().handleIntent();
        return intent.getStringExtra(DefaultSotiPackageManager.EXTRA_PACKAGE_LOCATION);
    }

    private ShadowAlarmManager.ScheduledAlarm alarmAt(final long time) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        do {
            for (final ShadowAlarmManager.ScheduledAlarm alarm
                    : shadowOf(application.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() == time) {
                    return alarm;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("no alarm at " + time);
    }

}
