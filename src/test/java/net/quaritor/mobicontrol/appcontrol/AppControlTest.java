package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.appcontrol.command.IdentifyActivityCommand;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.module.ModuleConfigurationReader;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppControlTest {
    private static final String GAME = "com.example.game";
    private static final String CHAT = "com.example.chat";

    @Test
    public void manualBlacklistScriptBlocksListedPackagesUntilRemoved() {
        final Injector injector = TestInjector.create();
        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final PollingBlacklistManager blacklist = injector.getInstance(PollingBlacklistManager.class);
        showInFront(new ComponentName(GAME, GAME + ".Main"));

        assertEquals(CommandResult.OK, executor.executeLine("manualblacklist add " + GAME + " " + CHAT));
        assertEquals(CommandResult.OK, executor.executeLine("manualblacklist on"));
        assertTrue(blacklist.isEnabled());
        assertEquals(CommandResult.OK, executor.executeLine("manualblacklist list"));
        assertTrue(logged("Blacklisted packages: " + GAME + ";" + CHAT + ";"));
        assertHomeStarted();

        assertEquals(CommandResult.OK, executor.executeLine("manualblacklist remove " + GAME));
        assertEquals(Collections.singletonList(CHAT), blacklist.getListOfBlockedPackages());
        idleFor(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(CommandResult.OK, executor.executeLine("manualblacklist add " + GAME));
        assertEquals(CommandResult.OK, executor.executeLine("manualblacklist addallowed " + GAME + "/.Main"));
        idleFor(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(CommandResult.OK, executor.executeLine("manualblacklist reset"));
        assertFalse(blacklist.isEnabled());
        assertTrue(blacklist.getListOfBlockedPackages().isEmpty());
    }

    @Test
    public void plainAgentScriptsInstallAndUninstallThroughTheUserAndControlProgramsThroughTheBlacklist() throws Exception {
        final Injector injector = TestInjector.create();
        injector.getInstance(AdminContext.class).activateAdmin();
        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});

        assertEquals(CommandResult.OK, executor.executeLine("install " + apk.getPath()));
        final Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertTrue(journalHas(injector, "Installing application game.apk"));

        assertEquals(CommandResult.OK, executor.executeLine("uninstall " + CHAT));
        assertEquals(1, injector.getInstance(PendingActionManager.class)
                .getPendingActionsByType(PendingActionType.APPLICATION_UNINSTALL).size());

        injector.getInstance(SettingsStorage.class).setValue(new StorageKey("AppControl", "Package1"), StorageValue.fromString(GAME));
        showInFront(new ComponentName(GAME, GAME + ".Main"));
        assertEquals(CommandResult.OK, executor.executeLine("appcontrol"));
        assertHomeStarted();
    }

    @Test
    public void lgManagerDrivesLgMdm() throws PackageManager.NameNotFoundException {
        TestInjector.create();
        ShadowBuild.setManufacturer("LGE");
        LGMDMManager.setMDMVersion("2.0");
        TestInjector.signWithPlatformKey();
        final Injector injector = TestInjector.restart();
        injector.getInstance(AdminContext.class).activateAdmin();
        final ApplicationManager manager = injector.getInstance(LgMdmApplicationManager.class);

        injector.getInstance(SettingsStorage.class).setValue(new StorageKey("AppControl", "Package1"), StorageValue.fromString(GAME));
        assertEquals(CommandResult.OK, injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class)).executeLine("appcontrol"));
        manager.disableApplicationUninstallation(CHAT);
        manager.disableApplicationLaunch("net.quaritor.mobicontrol.agent");

        List<LGMDMApplicationState> states = LGMDMManager.getInstance().getApplicationState(null);
        assertEquals(2, states.size());
        assertEquals(GAME, states.get(0).getPackageName());
        assertEquals(2, states.get(0).getEnable());
        assertEquals(CHAT, states.get(1).getPackageName());
        assertEquals(2, states.get(1).getAllowUninstallation());
        assertFalse(manager.isApplicationUninstallEnabled(CHAT));

        manager.enableApplicationLaunch(GAME);
        manager.enableApplicationUninstallation(CHAT);
        states = LGMDMManager.getInstance().getApplicationState(null);
        assertEquals(1, states.get(0).getEnable());
        assertEquals(1, states.get(1).getAllowUninstallation());
        assertTrue(manager.isApplicationUninstallEnabled(CHAT));

        assertTrue(manager.wipeApplicationData(GAME));
        assertTrue(LGMDMManager.getInstance().getWipedPackages().contains(GAME));
        assertEquals(0, manager.uninstallApplication(CHAT));
        assertTrue(LGMDMManager.getInstance().getUninstalledPackages().contains(CHAT));
    }

    @Test
    public void runningApplicationsAreListedWithTheirSizes() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = "Game";
        final PackageStats stats = new PackageStats(GAME);
        stats.cacheSize = 10;
        stats.codeSize = 2000;
        stats.dataSize = 300;
        shadowOf(context.getPackageManager()).installPackage(game);
        shadowOf(context.getPackageManager()).addPackage(game, stats);
        showInFront(new ComponentName(GAME, GAME + ".Main"));
        final ApplicationInfoManager manager = TestInjector.restartSignedGenericAgent().getInstance(ApplicationInfoManager.class);

        final List<RunningApplicationInfo> running = manager.getRunningApplications();
        assertEquals(1, running.size());
        assertEquals(GAME, running.get(0).getPackageName());
        assertEquals("Game", running.get(0).getAppName());

        final Future<RunningApplicationDetails> details = Executors.newSingleThreadExecutor().submit(
                new Callable<RunningApplicationDetails>() {
                    @Override
                    public RunningApplicationDetails call() throws Exception {
                        return manager.getRunningApplicationDetails(GAME);
                    }
                });
        while (!details.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        final SotiDataBuffer buffer = details.get().serialize(new SotiDataBuffer());
        buffer.rewind();
        assertEquals(10, buffer.readInt());
        assertEquals(2000, buffer.readInt());
        assertEquals(300, buffer.readInt());
    }

    @Test
    public void programControlOnAPlatformSignedDeviceLiftsWhatTheLastListSet() throws Exception {
        final String chrome = "com.android.chrome";
        final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        installPackages(GAME, CHAT, chrome);
        final Injector injector = TestInjector.restartSignedGenericAgent();
        injector.getInstance(AdminContext.class).activateAdmin();
        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(new StorageKey("AppControl", "Package1"), StorageValue.fromString("%browser%"));
        settings.setValue(new StorageKey("AppControl", "Package2"), StorageValue.fromString(GAME));

        assertEquals(CommandResult.OK, executor.executeLine("appcontrol"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getApplicationEnabledSetting(chrome));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getApplicationEnabledSetting(GAME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packageManager.getApplicationEnabledSetting(CHAT));

        settings.setValue(new StorageKey("AppControl", "Mode"), StorageValue.fromInt(ProgramControlMode.Whitelist.getValue()));
        assertEquals(CommandResult.OK, executor.executeLine("appcontrol"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getApplicationEnabledSetting(CHAT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getApplicationEnabledSetting(GAME));
        final String agent = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packageManager.getApplicationEnabledSetting(agent));

        injector.getInstance(Key.get(FeatureProcessor.class, AppControl.class)).wipe();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getApplicationEnabledSetting(CHAT));
    }

    @Test
    public void identifyActivityNeedsAnActivityInFront() {
        final IdentifyActivityCommand command = TestInjector.create().getInstance(IdentifyActivityCommand.class);
        assertEquals(CommandResult.FAILED, command.execute(new String[0]));

        showInFront(new ComponentName(GAME, "com.example.gamer.Main"));
        assertEquals(CommandResult.OK, command.execute(new String[0]));
    }

    @Test
    public void installAndUninstallScriptsOnAPlatformSignedDeviceWorkSilently() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        shadowOf(context.getPackageManager()).installPackage(chat);
        final ScriptFileExecutor executor = TestInjector.restartSignedGenericAgent()
                .getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final File apk = new File(context.getCacheDir(), "game.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});

        assertEquals(CommandResult.OK, executor.executeLine("install " + apk.getPath()));
        assertEquals(1, context.getPackageManager().getPackageInstaller().getAllSessions().size());

        final CommandResult[] result = new CommandResult[1];
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = executor.executeLine("uninstall " + CHAT);
            }
        });
        worker.start();
        while (worker.isAlive()) {
            // The shadow package manager's pending deletes are not thread-safe: answer them only while
            // the worker waits for the answer.
            if (waitsForUninstallResult(worker)) {
                shadowOf(context.getPackageManager()).doPendingUninstallCallbacks();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(CommandResult.OK, result[0]);
        assertTrue(shadowOf(context.getPackageManager()).getDeletedPackages().contains(CHAT));
    }

    @Test
    public void samsungMdm21ManagesApplicationsThroughTheApplicationPolicy() throws Exception {
        final ModulesRegistry registry = new ModulesRegistry(new ModuleConfigurationReader());
        registry.add(SamsungMdmV1AppControlModule.class);
        registry.add(SamsungMdmV2AppControlModule.class);
        registry.add(SamsungMdmV21AppControlModule.class);
        registry.add(SamsungMdmV3AppControlModule.class);
        registry.add(SamsungMdmV2AppControlModuleI717.class);
        registry.add(SamsungMdmV3AppControlModuleI717.class);
        assertEquals(Arrays.asList(SamsungMdmV21AppControlModule.class), registry.getModuleClasses(
                new ApiConfiguration(Vendor.SAMSUNG, Mdm.SAMSUNG_MDM21, 35, true, Model.NONE)));
        assertEquals(Arrays.asList(SamsungMdmV2AppControlModuleI717.class), registry.getModuleClasses(
                new ApiConfiguration(Vendor.SAMSUNG, Mdm.SAMSUNG_MDM21, 15, true, Model.SGH_I717)));

        final Context context = RuntimeEnvironment.getApplication();
        installPackages(GAME, CHAT);
        final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(GAME, 1234, new String[]{GAME});
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        final MdmV2ApplicationManager manager = (MdmV2ApplicationManager) startSamsungMdm21Agent().getInstance(ApplicationManager.class);

        manager.disableApplicationUninstallation(GAME);
        assertFalse(manager.isApplicationUninstallEnabled(GAME));
        assertTrue(manager.stopApplication(GAME));
        assertFalse(manager.isApplicationRunning(GAME));
        assertFalse(manager.stopApplication(CHAT));
        manager.disableApplicationLaunch(CHAT);
        assertFalse(manager.createApplicationInfo(context.getPackageManager().getPackageInfo(CHAT, 0)).isLaunchEnabled());

        assertTrue(manager.wipeApplicationData(CHAT));
        assertEquals(0, manager.uninstallApplication(CHAT));
        assertFalse(manager.isApplicationInstalled(CHAT));
        assertEquals(-1, manager.uninstallApplication(CHAT));
    }

    @Test
    public void samsungMdm21NeverDisablesTheLaunchOfTheAgentItself() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final MdmV2ApplicationManager manager = (MdmV2ApplicationManager) startSamsungMdm21Agent().getInstance(ApplicationManager.class);

        manager.disableApplicationLaunch(context.getPackageName());

        assertTrue(manager.createApplicationInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).isLaunchEnabled());
    }

    @Test
    public void samsungProgramControlLiftsWhatThePreviousListSet() throws Exception {
        final String mail = "com.example.mail";
        installPackages(GAME, CHAT, mail);
        final Injector injector = startSamsungMdm21Agent();
        final ApplicationPolicy policy = ((EnterpriseDeviceManager) RuntimeEnvironment.getApplication()
                .getSystemService("enterprise_policy")).getApplicationPolicy();
        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(new StorageKey("AppControl", "Package1"), StorageValue.fromString(GAME));
        settings.setValue(new StorageKey("AppControl", "Package2"), StorageValue.fromString(CHAT));
        settings.setValue(new StorageKey("AppControl", "Package3"), StorageValue.fromString(mail));

        assertEquals(CommandResult.OK, executor.executeLine("appcontrol"));
        assertFalse(policy.getApplicationStateEnabled(mail));
        settings.deleteKey(new StorageKey("AppControl", "Package3"));
        assertEquals(CommandResult.OK, executor.executeLine("appcontrol"));
        assertTrue(policy.getApplicationStateEnabled(mail));
        assertFalse(policy.getApplicationStateEnabled(GAME));

        settings.setValue(new StorageKey("AppControl", "Mode"), StorageValue.fromInt(ProgramControlMode.Whitelist.getValue()));
        assertEquals(CommandResult.OK, executor.executeLine("appcontrol"));
        assertTrue(policy.getApplicationStateEnabled(GAME));
        assertFalse(policy.getApplicationStateEnabled(mail));

        injector.getInstance(Key.get(FeatureProcessor.class, AppControl.class)).wipe();
        assertTrue(policy.getApplicationStateEnabled(mail));
    }

    @Test
    public void aSamsungMdm4AgentWhoseAdminAndroidActivatedAppliesTheBlacklist() throws Exception {
        final String chrome = "com.android.chrome";
        installPackages(GAME, CHAT, chrome);
        TestInjector.create();
        final Injector injector = TestInjector.restartOnSamsung("ENTERPRISE_SDK_VERSION_4");
        final Context context = RuntimeEnvironment.getApplication();
        final ApplicationPolicy policy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getApplicationPolicy();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(new StorageKey("AppControl", "Mode"), StorageValue.fromInt(ProgramControlMode.Blacklist.getValue()));
        settings.setValue(new StorageKey("AppControl", "Package1"), StorageValue.fromString("%browser%"));
        settings.setValue(new StorageKey("AppControl", "Package2"), StorageValue.fromString(GAME));

        final ComponentName admin = new ComponentName(context, DeviceAdminProxy.class);
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        new DeviceAdminProxy().onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        final long deadline = System.currentTimeMillis() + 10000;
        while (policy.getApplicationStateEnabled(GAME) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse(policy.getApplicationStateEnabled(GAME));
        assertFalse(policy.getApplicationStateEnabled(chrome));
        assertTrue(policy.getApplicationStateEnabled(CHAT));
    }

    @After
    public void tearDown() {
        LGMDMManager.setMDMVersion(null);
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    private static Injector startSamsungMdm21Agent() throws PackageManager.NameNotFoundException {
        TestInjector.create();
        final Injector injector = TestInjector.restartOnSamsung("ENTERPRISE_SDK_VERSION_2_1");
        injector.getInstance(AdminContext.class).activateAdmin();
        return injector;
    }

    private static void installPackages(final String... packageNames) {
        for (final String packageName : packageNames) {
            final PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static boolean waitsForUninstallResult(final Thread worker) {
        final StackTraceElement[] stack = worker.getStackTrace();
        for (final StackTraceElement frame : stack) {
            if ("uninstallApplication".equals(frame.getMethodName())) {
                return stack[0].getMethodName().startsWith("wait");
            }
        }
        return false;
    }

    private static void showInFront(final ComponentName activity) {
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        task.baseActivity = activity;
        final ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
    }

    private static void assertHomeStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        final Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    private static void idleFor(final long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static boolean journalHas(final Injector injector, final String text) {
        for (final EventMessage event : injector.getInstance(EventJournal.class).getAll()) {
            if (event.getMessage().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(final String text) {
        for (final ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
