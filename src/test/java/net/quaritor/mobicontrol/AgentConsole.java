package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Injector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the agent in its host, Robolectric, from its own start against the deployment-server
 * stand-in on loopback, and hands the stand-in to an operator: each line on standard input is a
 * stand-in command (pulse, error, dir, config, sync, lbs, packages, script, message, cert),
 * "screen" prints what the agent shows, "quit" ends the run. System properties: standin.port (default 0, a free port),
 * play=samsung (a platform-signed Samsung MDM4 device through the vendor stand-ins). Not a test:
 * surefire leaves it out, the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentConsole {
    private final PrintStream out = System.out;
    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> shown = new ArrayList<String>();
    private ServiceController<MobiControlService> service;

    @Test
    public void run() throws Exception {
        final DeploymentServerStandIn server = TestServer.start(Integer.getInteger("standin.port", 0),
                ServerCode.SYNC_RESULT_OK, out);
        out.println("stand-in listening on 127.0.0.1:" + server.getPort());
        Injector injector = TestInjector.create();
        if ("samsung".equals(System.getProperty("play"))) {
            injector = TestInjector.restartOnSamsung("ENTERPRISE_SDK_VERSION_4");
        }
        TestServer.pointAgentAt(injector, server);
        out.println("agent started: " + injector.getInstance(AgentConfigurationManager.class).getActive());

        final Activity main = Robolectric.buildActivity(Main.class).setup().get();
        service = Robolectric.buildService(MobiControlService.class).create();
        printScreen(main);

        final BufferedReader operator = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (true) {
            while (!operator.ready()) {
                showFor(100);
            }
            final String line = operator.readLine();
            if (line == null || "quit".equals(line.trim())) {
                break;
            }
            if ("screen".equals(line.trim())) {
                printScreen(main);
                continue;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            final CommMsgBase message = DeploymentServerStandIn.parseCommand(line);
            if (message == null) {
                out.println("not a stand-in command: " + line);
                continue;
            }
            try {
                server.send(message);
            } catch (IOException e) {
                out.println(e.getMessage());
            }
            showFor(2000);
        }
        injector.getInstance(CommunicationManager.class).disconnect();
        server.close();
    }

    /**
     * Lets the agent's main thread run for the given time, hands the agent service the commands the
     * agent starts it with, and prints what the agent shows meanwhile.
     */
    private void showFor(final long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            service = TestInjector.hostService(service);
            printWhatTheAgentShows();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
    }

    private void printWhatTheAgentShows() {
        Intent started;
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            out.println("agent opens " + started);
        }
        final String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !shown.contains("toast " + toast)) {
            shown.add("toast " + toast);
            out.println("agent toast: " + toast);
        }
        final NotificationManager notifications = application.getSystemService(NotificationManager.class);
        for (final Notification notification : shadowOf(notifications).getAllNotifications()) {
            final String text = "notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!shown.contains(text)) {
                shown.add(text);
                out.println("agent " + text);
            }
        }
    }

    private void printScreen(final Activity activity) {
        out.println("screen " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
    }

    private void printTexts(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
