package net.quaritor.mobicontrol.shield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.obdator.defserver.DefinitionsServer;
import com.obdator.engine.ActiveProtection;
import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;
import com.obdator.engine.HashUtils;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.RestoreDelegate;
import com.obdator.engine.Scanner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusNotificationManager;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationNotifier;
import net.quaritor.mobicontrol.shield.definition.DefinitionManager;
import net.quaritor.mobicontrol.shield.definition.DefinitionStorage;
import net.quaritor.mobicontrol.shield.definition.ForceDefinitionsUpdateCommand;
import net.quaritor.mobicontrol.shield.scan.ScanCommand;
import net.quaritor.mobicontrol.shield.scan.ScanStorage;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineClearCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShieldTest {
    private static final String DEFINITIONS_VERSION = "7";
    private static final byte[] INFECTED = "sample malware payload".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CLEAN = "an ordinary text file".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private Injector injector;
    private Context context;
    private DefinitionsServer server;
    private File folder;
    private File infected;
    private File clean;

    @Before
    public void setUp() throws Exception {
        injector = TestInjector.create();
        context = injector.getInstance(Context.class);

        folder = temp.newFolder("downloads");
        infected = new File(folder, "infected.bin");
        clean = new File(folder, "clean.txt");
        Files.write(infected.toPath(), INFECTED);
        Files.write(clean.toPath(), CLEAN);

        final String signature = HashUtils.hashString2MD5(HashUtils.hashFile2MD5(infected.getPath()));
        final File definitions = temp.newFile("definitions.txt");
        Files.write(definitions.toPath(), ("DEFINITIONS " + DEFINITIONS_VERSION + "\n"
                + "# id\ttype\tcategory\tchecksum\tsignature\tname\n"
                + "1001\t1\t1\t0\t" + signature + "\tTest.Sample.A\n").getBytes(StandardCharsets.UTF_8));
        server = new DefinitionsServer(definitions);
        server.start(0);
        AppPreferencesEngine.setStringPreference(context, "PREF_DEFINITIONS_URL", server.getUrl());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void definitionsFromTheServerFindTheInfectedFileAndNotTheCleanOne() throws Exception {
        Definitions.updateDefinitions(context);

        assertFalse(Definitions.defSetEmpty(context));
        assertEquals(DEFINITIONS_VERSION, injector.getInstance(DefinitionManager.class).getDefinitionsVersion());

        final ArrayList<String> found = new ArrayList<>();
        assertTrue(Scanner.scanPath(context, folder.getPath(), found));
        assertEquals(1, found.size());
        assertEquals(infected.getAbsolutePath(), found.get(0));
        final MalwareFoundItemFile item = MalwareFoundFileList.getByFilePath(context, infected.getAbsolutePath());
        assertEquals("1001", item.getDefinitionID());
        assertNull(MalwareFoundFileList.getByFilePath(context, clean.getAbsolutePath()));
    }

    @Test
    public void quarantineMovesTheFileAwayAndRestoreBringsItBack() throws Exception {
        Definitions.updateDefinitions(context);
        Scanner.scanPath(context, folder.getPath(), new ArrayList<String>());
        final MalwareFoundItemFile item = MalwareFoundFileList.getByFilePath(context, infected.getAbsolutePath());
        final File quarantineFolder = new File(temp.getRoot(), "quarantine");
        com.obdator.engine.Quarantine.setQuarantinePath(quarantineFolder.getPath());
        final QuarantineManager quarantineManager = injector.getInstance(QuarantineManager.class);

        final CountDownLatch quarantined = new CountDownLatch(1);
        quarantineManager.startQuarantine(item, new QuarantineDelegate() {
            @Override
            public void quarantineStart() {
            }

            @Override
            public boolean uninstallApp(final MalwareFoundItemApp app, final QuarantineItem quarantineItem) {
                return false;
            }

            @Override
            public boolean quarantineFailure(final MalwareFoundItem failed, final Exception exception) {
                return false;
            }

            @Override
            public void quarantineProgressUpdate(final MalwareFoundType type, final String currentItem, final int percent) {
            }

            @Override
            public void quarantineComplete(final int failedCount) {
                quarantined.countDown();
            }
        });
        assertTrue(quarantined.await(10, TimeUnit.SECONDS));

        assertFalse(infected.exists());
        assertTrue(clean.exists());
        assertEquals(1, quarantineFolder.listFiles().length);
        assertNull(MalwareFoundFileList.getByFilePath(context, infected.getAbsolutePath()));
        final QuarantineItem quarantineItem = quarantineManager.findFile(infected.getAbsolutePath());
        assertNotNull(quarantineItem);

        final CountDownLatch restored = new CountDownLatch(1);
        quarantineManager.startRestore(quarantineItem, new RestoreDelegate() {
            @Override
            public void restoreStart() {
            }

            @Override
            public void installApp(final String apkPath, final QuarantineItem restoredItem) {
            }

            @Override
            public void restoreProgressUpdate(final MalwareFoundType type, final String currentItem, final int percent) {
            }

            @Override
            public void restoreComplete(final int failedCount) {
                restored.countDown();
            }
        });
        assertTrue(restored.await(10, TimeUnit.SECONDS));

        assertArrayEquals(INFECTED, Files.readAllBytes(infected.toPath()));
        assertEquals(0, quarantineFolder.listFiles().length);
        assertTrue(quarantineManager.findFiles().isEmpty());
        assertTrue(MalwareIgnoreList.indexOfFileByNameOrHash(context, infected.getAbsolutePath(), "") >= 0);
    }

    @Test
    public void antivirusSettingsTurnTheShieldsOnWhileTheLicenceIsRefused() {
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey("Antivirus", "AppMon"), StorageValue.fromBoolean(true));
        settings.setValue(StorageKey.forSectionAndKey("Antivirus", "FileMon"), StorageValue.fromBoolean(true));
        assertFalse(ActiveProtection.getExecutionShieldEnabled(context));

        final FeatureProcessor processor = injector.getInstance(Key.get(FeatureProcessor.class, Antivirus.class));
        try {
            processor.apply();
            fail("licence activation was not refused");
        } catch (FeatureProcessorException e) {
            assertTrue(e.getMessage().endsWith(context.getString(R.string.license_is_not_activated)));
        }

        assertTrue(ActiveProtection.getExecutionShieldEnabled(context));
        assertTrue(ActiveProtection.getInstallShieldEnabled(context));
        assertTrue(ActiveProtection.getFileSystemShieldEnabled(context));
    }

    @Test
    public void jobsUnderARefusedLicenceAreSkippedAndTheEventLogSaysSo() throws Exception {
        final List<String> eventLog = new CopyOnWriteArrayList<>();
        final CountDownLatch reported = new CountDownLatch(3);
        injector.getInstance(MessageBus.class).registerListener(DsMessages.EVENT_LOG_DESTINATION, new MessageListener() {
            @Override
            public void receive(final Message message) {
                eventLog.add(message.getExtraData().getString(DsMessages.TEXT));
                reported.countDown();
            }
        });

        assertEquals(CommandResult.OK, injector.getInstance(ForceDefinitionsUpdateCommand.class).execute(new String[0]));
        assertEquals(CommandResult.OK, injector.getInstance(ScanCommand.class).execute(new String[0]));
        assertEquals(CommandResult.OK, injector.getInstance(QuarantineClearCommand.class).execute(new String[0]));

        assertTrue(reported.await(10, TimeUnit.SECONDS));
        final String refused = context.getString(R.string.license_is_not_activated);
        assertEquals(refused, eventLog.get(0));
        assertEquals(refused, eventLog.get(1));
        assertEquals(refused, eventLog.get(2));
        assertEquals(0, injector.getInstance(DefinitionStorage.class).getLastDefinitionsUpdateDate().getTime());
        assertEquals(0, injector.getInstance(ScanStorage.class).getLastScanDate().getTime());
    }

    @Test
    public void theInstallShieldFindsAnInstalledMalwarePackageAndAsksToUninstallIt() throws Exception {
        Definitions.updateDefinitions(context);
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey("Antivirus", "AppMon"), StorageValue.fromBoolean(true));
        settings.setValue(StorageKey.forSectionAndKey("Antivirus", "DelInfApps"), StorageValue.fromBoolean(true));
        try {
            injector.getInstance(Key.get(FeatureProcessor.class, Antivirus.class)).apply();
        } catch (FeatureProcessorException e) {
            // the licence is refused after the settings are in place
        }
        // The agent started the protection service; the test plays the host and creates it.
        Robolectric.buildService(ActiveProtectionService.class).create();

        final String packageName = "com.example.sample";
        installSample(packageName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("package:" + packageName, nextStartedActivity(Intent.ACTION_DELETE).getDataString());
        assertEquals("1001", MalwareFoundAppList.getByPackageName(context, packageName).getDefinitionID());
    }

    @Test
    public void theMalwarePendingActionQuarantinesTheApplicationAndTheRestoreOneReinstallsIt() throws Exception {
        Definitions.updateDefinitions(context);
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Antivirus", "QuarInfApps"),
                StorageValue.fromBoolean(true));
        com.obdator.engine.Quarantine.setQuarantinePath(new File(temp.getRoot(), "quarantine").getPath());
        final String packageName = "com.example.sample";
        installSample(packageName);
        Scanner.scanPackage(context, packageName);
        final MessageBus bus = injector.getInstance(MessageBus.class);
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);
        final QuarantineManager quarantineManager = injector.getInstance(QuarantineManager.class);

        injector.getInstance(AntivirusNotificationManager.class).addMalwareNotification("Sample", packageName);
        bus.sendMessage(pendingActions.getPendingActionsByType(PendingActionType.MALWARE_QUARANTINE).get(0).getMessage());
        assertEquals("package:" + packageName, nextStartedActivity(Intent.ACTION_DELETE).getDataString());
        // the user confirms the uninstallation
        shadowOf(context.getPackageManager()).deletePackage(packageName);
        for (int i = 0; i < 100 && MalwareFoundAppList.getByPackageName(context, packageName) != null; i++) {
            Thread.sleep(100);
        }
        final QuarantineItem quarantined = quarantineManager.findApplication(packageName);
        assertNotNull(quarantined);

        injector.getInstance(MalwareApplicationNotifier.class).sendRestoreNotification(quarantined);
        bus.sendMessage(pendingActions.getPendingActionsByType(PendingActionType.MALWARE_RESTORE).get(0).getMessage());

        final Intent installer = nextStartedActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // the user takes longer than the restore waits: the package file stays for the installer
        Thread.sleep(1000);
        final File restoredPackage = new File(installer.getData().getPath());
        assertTrue(restoredPackage.exists());
        Robolectric.buildService(ActiveProtectionService.class).create();
        installSample(packageName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(quarantineManager.findApplication(packageName));
        assertFalse(restoredPackage.exists());
    }

    @Test
    public void aRestoredPackageWhoseQuarantineEntryIsGoneStillClearsTheRestoreState() throws Exception {
        Definitions.updateDefinitions(context);
        com.obdator.engine.Quarantine.setQuarantinePath(temp.newFolder("quarantine").getPath());
        final String packageName = "com.example.sample";
        final File restoreTemp = new File(folder, "sample.apk");
        Files.write(restoreTemp.toPath(), INFECTED);
        AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", packageName);
        AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_QRT_FILEPATH",
                new File(temp.getRoot(), "quarantine/missing.wqf").getPath());
        AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_QRT_TEMPNAME", restoreTemp.getPath());

        Robolectric.buildService(ActiveProtectionService.class).create();
        installSample(packageName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", AppPreferencesEngine.getStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", null));
        assertEquals("", AppPreferencesEngine.getStringPreference(context, "PREF_RESTORE_QRT_FILEPATH", null));
        assertFalse(restoreTemp.exists());
    }

    @Test
    public void aQuarantineFileOfAnUnknownTypeIsSkippedAndTheOtherEntriesAreStillListed() throws Exception {
        final File quarantineFolder = temp.newFolder("quarantine");
        com.obdator.engine.Quarantine.setQuarantinePath(quarantineFolder.getPath());
        new QuarantineItem(context, quarantineFolder.getPath(),
                new MalwareFoundItemFile(infected.getAbsolutePath(), "1001", "Test.Sample.A"), true);
        final byte[] header = ("{\"type\":\"Rootkit\",\"originalPath\":\"" + clean.getAbsolutePath() + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(new File(quarantineFolder, "unknown.wqf")))) {
            output.writeShort(header.length);
            output.write(header);
            output.write(CLEAN);
        }

        final QuarantineManager quarantineManager = injector.getInstance(QuarantineManager.class);

        assertEquals(1, quarantineManager.findFiles().size());
        assertNotNull(quarantineManager.findFile(infected.getAbsolutePath()));
        assertNull(quarantineManager.findFile(clean.getAbsolutePath()));
    }

    private void installSample(final String packageName) {
        final ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.sourceDir = infected.getAbsolutePath();
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * The next activity started with the action, waiting up to ten seconds; others are passed over.
     */
    private Intent nextStartedActivity(final String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            final Intent started = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(100);
            } else if (action.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError("no activity started with " + action);
    }
}
