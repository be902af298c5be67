package net.quaritor.mobicontrol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;


import net.quaritor.SotiApplication;
import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The agent service as the bus and the boot start drive it, against the deployment-server
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static final long TIMEOUT = 15000;

    private DeploymentServerStandIn server;
    private ServiceController<MobiControlService> service;
    private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> destinations = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void connectAndDisconnectCommandsOnTheBusDriveTheServiceConnection() throws Exception {
        final MessageBus messageBus = start().getInstance(MessageBus.class);

        messageBus.sendMessageSilently(ServiceCommand.CONNECT.asMessage());
        service = Robolectric.buildService(MobiControlService.class, nextServiceCommand(ServiceCommand.CONNECT)).create().startCommand(0, 1);
        assertNotNull(server.take(TIMEOUT));
        awaitStatus(ConnectionStatus.CONNECTED);

        messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
        service.withIntent(nextServiceCommand(ServiceCommand.DISCONNECT)).startCommand(0, 2);
        assertTrue(server.awaitAgentGone(TIMEOUT));
        awaitStatus(ConnectionStatus.DISCONNECT);
    }

    @Test
    public void unenrollResetsTheConfigurationAndWipesTheAgent() throws Exception {
        final Injector injector = start();
        final MessageBus messageBus = injector.getInstance(MessageBus.class);
        listenTo(messageBus, "net.quaritor.mobicontrol.agentWipe");
        service = Robolectric.buildService(MobiControlService.class).create();
        assertNotNull(server.take(TIMEOUT));
        awaitStatus(ConnectionStatus.CONNECTED);

        messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICE_INFO_AND_UNENROLL.asMessage());
        service.withIntent(nextServiceCommand(ServiceCommand.SEND_DEVICE_INFO_AND_UNENROLL)).startCommand(0, 1);

        await(destinations, "net.quaritor.mobicontrol.agentWipe");
        assertTrue(server.awaitAgentGone(TIMEOUT));
        final List<String> sent = new ArrayList<String>();
        for (CommMsgBase message = server.take(0); message != null; message = server.take(0)) {
            sent.add(message.getClass().getSimpleName());
        }
        assertTrue(sent.toString(), sent.contains(CommDevInfoMsg.class.getSimpleName()));
        final AgentManager agentManager = injector.getInstance(AgentManager.class);
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (agentManager.isConfigured() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(agentManager.isConfigured());
        assertTrue(injector.getInstance(ConnectionSettings.class).isAutoReconnectDisabled());
    }

    @Test
    public void setForegroundRunsTheServiceInTheForegroundOfItsDeclaredType() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        start().getInstance(MessageBus.class).sendMessageSilently(ServiceCommand.SET_FOREGROUND.asMessage());
        service = Robolectric.buildService(MobiControlService.class, nextServiceCommand(ServiceCommand.SET_FOREGROUND)).create().startCommand(0, 1);

        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (shadowOf(service.get()).getLastForegroundNotification() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        final ServiceInfo declared = application.getPackageManager().getServiceInfo(
                new ComponentName(application, MobiControlService.class), 0);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, declared.getForegroundServiceType());
        final String[] permissions = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(permissions).contains(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC));
    }

    @Test
    public void aConnectionScheduleFromTheSetupFileIsTakenOnTheFirstStart() throws Exception {
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));
        TestServer.pointAgentAt(TestInjector.create(), null);
        final Calendar now = Calendar.getInstance();
        final int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        try (FileOutputStream setup = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "mcsetup.ini"))) {
            setup.write(String.format("[Comm]\r\nDeploymentServers=127.0.0.1:%d\r\nConnectionMode=1\r\nSchedule=%s-%s\r\n",
                    server.getPort(), time(minute + 1380), time(minute + 60)).getBytes(StandardCharsets.UTF_8));
        }

        service = Robolectric.buildService(MobiControlService.class).create();

        assertNotNull(server.take(TIMEOUT));
    }

    @Test
    public void bootCompletedStartsTheServiceOnceTheBootDelayHasPassed() throws Exception {
        final MessageBus messageBus = start().getInstance(MessageBus.class);
        listenTo(messageBus, "net.quaritor.mobicontrol.service.reboot_done");
        listenTo(messageBus, "net.quaritor.mobicontrol.service.reboot_mode_started");
        final Application application = RuntimeEnvironment.getApplication();

        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        final Intent broadcast = shadowOf(application).getNextStartedService();
        assertEquals(BroadcastService.class.getName(), broadcast.getComponent().getClassName());
        Robolectric.buildService(BroadcastService.class, broadcast).create().startCommand(0, 1);

        await(destinations, "net.quaritor.mobicontrol.service.reboot_done");
        final long bootTime = System.currentTimeMillis();
        await(destinations, "net.quaritor.mobicontrol.service.reboot_mode_started");
        assertTrue(System.currentTimeMillis() - bootTime >= 9000);
        final Intent started = shadowOf(application).getNextStartedService();
        assertEquals(MobiControlService.class.getName(), started.getComponent().getClassName());
    }

    private Injector start() throws Exception {
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));

        final Injector injector = TestInjector.create();

        TestServer.pointAgentAt(injector, server);
        injector.getInstance(MessageBus.class).registerListener(SotiApplication.CONNECTION_STATE_CHANGED, new MessageListener() {
            @Override
            public void receive(final Message message) {
                statuses.add(message.getExtraData().getString(SotiApplication.EXTRA_STATUS));
            }
        });
        return injector;
    }

    private void listenTo(final MessageBus messageBus, final String destination) {
        messageBus.registerListener(destination, new MessageListener() {
            @Override
            public void receive(final Message message) {
                destinations.add(message.getDestination());
            }
        });
    }

    private static Intent nextServiceCommand(final ServiceCommand command) {
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MobiControlService.class.getName(), intent.getComponent().getClassName());
        assertEquals(command.name(), intent.getStringExtra("params"));
        return intent;
    }

    private static String time(final int minute) {
        return String.format("%02d:%02d", minute / 60 % 24, minute % 60);
    }

    private static void await(final List<String> seen, final String item) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (!seen.contains(item) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(seen.toString(), seen.contains(item));
    }

    private void awaitStatus(final ConnectionStatus status) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (!status.name().equals(lastStatus()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(statuses.toString(), status.name(), lastStatus());
    }

    private String lastStatus() {
        synchronized (statuses) {
            return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
        }
    }

}
