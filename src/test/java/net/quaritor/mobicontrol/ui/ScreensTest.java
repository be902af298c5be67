package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.debug.DebugReport;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagecenter.MessageManager;
import net.quaritor.mobicontrol.messagecenter.MessageStorage;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.deviceconfiguration.DeviceConfigurationFragment;
import net.quaritor.mobicontrol.ui.views.EntryItem;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.ui.views.SlidingMenuView;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.ssl.MobiControlTrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The agent's screens and dialogs that are in the build, opened the way the agent opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void eventLogListsTheJournalEntriesUnderTheirDay() throws Exception {
        final Injector injector = TestInjector.create();
        final EventJournal journal = injector.getInstance(EventJournal.class);
        journal.infoEvent("agent started");
        journal.errorEvent("connection lost");

        final Activity activity = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.event_list);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(1, adapter.getGroupCount());
        final Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), adapter.getGroupId(0));
        assertEquals(2, adapter.getChildrenCount(0));
        final List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            texts.add(((EventMessage) adapter.getChild(0, i)).getMessage());
        }
        assertTrue(texts.toString(), texts.contains("agent started") && texts.contains("connection lost"));
    }

    @Test
    public void settingsEditorChangesAValue() throws Exception {
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        final StorageKey key = StorageKey.forSectionAndKey("Device", "DeviceName");
        settings.setValue(key, StorageValue.fromString("before"));

        final Activity activity = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listviewLog);
        final int row = rowOf(list, "Device.DeviceName = before");
        list.performItemClick(null, row, row);

        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Device.DeviceName", ((EditText) dialog.findViewById(R.id.editText1)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editText2)).setText("after");
        dialog.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("after", settings.getValue(key).getString().orNull());
        assertTrue(rowOf(list, "Device.DeviceName = after") >= 0);
    }

    @Test
    public void messageBoxOpenedThroughTheManagerReturnsItsResult() throws Exception {
        final Injector injector = TestInjector.create();
        final ModalActivityManager manager = injector.getInstance(ModalActivityManager.class);
        final Intent intent = new Intent(context, GenericInstallDialogActivity.class)
                .putExtra(GenericInstallDialogActivity.EXTRA_PACKAGE_NAME, "/sdcard/app.apk");

        final ExecutorService worker = Executors.newSingleThreadExecutor();
        final Future<Integer> result = worker.submit(() -> manager.startModalActivity(context, intent));
        final Intent started = nextStartedActivity();
        assertEquals(GenericInstallDialogActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(GenericInstallDialogActivity.class, started).setup();
        final Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box instanceof MessageBoxDialog);
        box.findViewById(R.id.btnMsgBoxOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, (int) result.get());
        worker.shutdown();
        final Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("/sdcard/app.apk", install.getData().getPath());
    }

    @Test
    public void messageCenterListsNewestFirstDeletesAndClears() throws Exception {
        final Injector injector = TestInjector.create();
        final MessageStorage storage = injector.getInstance(MessageStorage.class);
        final MessageEntryItem older = new MessageEntryItem("older", new Date(1000L), false, 0, 0);
        final MessageEntryItem newer = new MessageEntryItem("newer", new Date(2000L), false, 0, 0);
        storage.store(older);
        storage.store(newer);
        final MessageManager messages = injector.getInstance(MessageManager.class);

        final List<MessageEntryItem> listed = messages.getMessages();
        assertEquals(2, listed.size());
        assertEquals("newer", listed.get(0).getText());
        assertEquals("older", messages.getItem(older.getId()).getText());

        messages.deleteMessage(newer.getId());
        assertNull(messages.getItem(newer.getId()));
        assertEquals(1, messages.getMessages().size());

        messages.clearMessages();
        assertTrue(messages.getMessages().isEmpty());
    }

    @Test
    public void debugReportHoldsSettingsLogSystemAndFeatures() throws Exception {
        final Injector injector = TestInjector.create();
        final String folder = injector.getInstance(Environment.class).getAppDataTmpFolder();
        new File(folder).mkdirs();
        // the copy that the database error handler keeps of a corrupt settings database
        final String logFolder = injector.getInstance(Environment.class).getAppLogFolder();
        Files.write(new File(logFolder, "settings").toPath(), new byte[] {1});

        new DebugReport("report", new Handler(Looper.getMainLooper())).save();

        final List<String> names = new ArrayList<String>();
        final ZipInputStream zip = new ZipInputStream(new FileInputStream(folder + "report.zip"));
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        } finally {
            zip.close();
        }
        assertTrue(names.toString(), names.contains("settings.txt"));
        assertTrue(names.toString(), names.contains("mobicontrol.log"));
        assertTrue(names.toString(), names.contains("systeminfo.txt"));
        assertTrue(names.toString(), names.contains("features.txt"));
        assertTrue(names.toString(), names.contains("corrupt_settings"));
    }

    @Test
    public void mainShowsTheMenuAndTheAgentStatusWhichConnectsWhenTapped() throws Exception {
        final Injector injector = TestInjector.create();

        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        final ListView menu = (ListView) main.findViewById(R.id.menu);
        final List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            entries.add(((EntryItem) menu.getItemAtPosition(i)).getTitle());
        }
        assertEquals(Arrays.asList(context.getString(R.string.app_catalog_title),
                context.getString(R.string.content_management_title), context.getString(R.string.message_center_title),
                context.getString(R.string.device_details_title), context.getString(R.string.support_title)), entries);

        final Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        assertTrue(String.valueOf(shown), shown instanceof DeviceConfigurationFragment);
        final View agentStatus = rowTitled(((DeviceConfigurationFragment) shown).getListView(),
                context.getString(R.string.AgentStatus));
        assertNotNull(agentStatus);
        assertEquals(context.getString(R.string.disconnected),
                ((TextView) agentStatus.findViewById(R.id.itemValue)).getText().toString());

        agentStatus.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final Intent command = shadowOf(context).getNextStartedService();
        assertEquals(MobiControlService.class.getName(), command.getComponent().getClassName());
        assertEquals(ServiceCommand.CONNECT.name(), command.getStringExtra("params"));
    }

    @Test
    public void mainOpensWithItsSideMenuInSightAndTheMenuButtonHidesIt() throws Exception {
        TestInjector.create();
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final SlidingMenuView slider = (SlidingMenuView) main.findViewById(R.id.myScrollView);
        assertTrue(slider.isMenuShown());
        assertEquals(0, slider.getScrollX());

        main.findViewById(R.id.btn_slide).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(slider.isMenuShown());
        assertTrue(slider.getScrollX() > 0);
    }

    @Test
    public void theAgentsNotificationOpensMain() throws Exception {
        TestInjector.create().getInstance(MessageBus.class).sendMessageSilently(ServiceCommand.SET_FOREGROUND.asMessage());
        final ServiceController<MobiControlService> service = Robolectric.buildService(MobiControlService.class,
                shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        final Notification notification = awaitNotification();

        final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), context.getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY)
                .activityInfo.name);
        service.destroy();
    }

    @Test
    public void appCatalogTrustManagerTrustsTheKeptServerCertificateAndNoOther() throws Exception {
        final Injector injector = TestInjector.create();
        final X509Certificate kept = selfSignedCertificate("CN=127.0.0.1");
        final X509Certificate other = selfSignedCertificate("CN=127.0.0.1");
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Comm", "ServerCertificate"),
                StorageValue.fromString(Base64.encodeToString(kept.getEncoded(), Base64.NO_WRAP)));
        final MobiControlTrustManager trustManager = injector.getInstance(MobiControlTrustManager.class);

        trustManager.checkServerTrusted(new X509Certificate[]{kept}, "EC");
        assertRefused(trustManager, other);
        injector.getInstance(ConnectionSettings.class).setDeploymentServers(Collections.singletonList("127.0.0.1:8443"));
        trustManager.checkServerTrusted(new X509Certificate[]{kept}, "EC");
        assertRefused(trustManager, other);
        assertRefused(trustManager, other, kept);
    }

    private Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            final Intent intent = shadowOf(context).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no activity started");
    }

    private Notification awaitNotification() throws InterruptedException {
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static View rowTitled(final ListView rows, final String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            final TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertRefused(final MobiControlTrustManager trustManager, final X509Certificate... chain) {
        try {
            trustManager.checkServerTrusted(chain, "EC");
            fail("trusted " + chain[0].getSubjectX500Principal());
        } catch (CertificateException expected) {
            // refused
        }
    }

    private static X509Certificate selfSignedCertificate(final String name) throws Exception {
        final File store = File.createTempFile("main", ".p12");
        assertTrue(store.delete());
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "keytool", "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", name,
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(store)) {
            keyStore.load(input, "standin".toCharArray());
        }
        return (X509Certificate) keyStore.getCertificate("server");
    }

    private static int rowOf(final ListView list, final String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }
}
