package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.IMountService;
import android.os.storage.StorageVolume;

import android.os.Looper;
import android.webkit.WebView;

import com.android.internal.statusbar.IStatusBarService;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ApplicationBlockChecker;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.lockdown.kiosk.GenericUriLauncherListProvider;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskLaunchers;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.multiuser.MultiUserService;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.sdcard.Enterprise42SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardResult;
import net.quaritor.mobicontrol.sdcard.SdCardState;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class LockdownTest {
    private static final String KIOSK_APP = "com.example.kiosk";
    private static final ComponentName LAUNCHER = new ComponentName("com.example.launcher", "com.example.launcher.Home");

    @After
    public void tearDown() {
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    @Test
    public void lockdownSettingsStartTheKioskOnThePlainDeviceAndStoppingRestoresIt() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        final AtomicInteger collapses = countNotificationBarCollapses();
        addOtherLauncher(application);
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        final ScriptFileExecutor script = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final LockdownManager lockdown = injector.getInstance(LockdownManager.class);
        final ApplicationBlockChecker blacklist = injector.getInstance(ApplicationBlockChecker.class);
        settings.setValue(StorageKey.forSectionAndKey(LockdownStorage.KIOSK_SECTION, "Page"),
                StorageValue.fromString("http://intranet.example.com/"));
        settings.setValue(StorageKey.forSectionKeyIndex(LockdownStorage.KIOSK_SECTION, "MenuItem", 0),
                StorageValue.fromString("launch://com.example.launcher/.Gallery"));

        assertEquals(CommandResult.OK, script.executeLine("apply lockdown"));
        waitUntil(lockdown::isLockdownEnabled);
        assertEquals(new ComponentName(application, KioskActivity.class),
                shadowOf(application).getNextStartedActivity().getComponent());
        assertEquals(chainStep(1), shadowOf(application).getNextStartedActivity().getComponent());
        assertTrue(blacklist.isBlocked(LAUNCHER));
        assertFalse(blacklist.isBlocked(new ComponentName(LAUNCHER.getPackageName(), "com.example.launcher.Gallery")));
        assertFalse(blacklist.isBlocked(new ComponentName(KIOSK_APP, KIOSK_APP + ".MainActivity")));
        final int collapsed = collapses.get();
        waitUntil(() -> collapses.get() > collapsed + 2);

        settings.deleteSection(LockdownStorage.KIOSK_SECTION);
        assertEquals(CommandResult.OK, script.executeLine("apply lockdown"));
        assertEquals(new ComponentName(application, Main.class), shadowOf(application).getNextStartedActivity().getComponent());
        assertFalse(lockdown.isLockdownEnabled());
        assertFalse(blacklist.isBlocked(LAUNCHER));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                application.getPackageManager().getComponentEnabledSetting(chainStep(1)));
        Thread.sleep(200);
        final int stopped = collapses.get();
        Thread.sleep(300);
        assertEquals(stopped, collapses.get());
    }

    @Test
    public void changingTheLaunchMenuItemOfARunningLockdownAllowsTheNewAppAndBlocksTheOldOneAgain() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        addOtherLauncher(application);
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        final ScriptFileExecutor script = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final ApplicationBlockChecker blacklist = injector.getInstance(ApplicationBlockChecker.class);
        final StorageKey menuItem = StorageKey.forSectionKeyIndex(LockdownStorage.KIOSK_SECTION, "MenuItem", 0);
        settings.setValue(StorageKey.forSectionAndKey(LockdownStorage.KIOSK_SECTION, "Page"),
                StorageValue.fromString("http://intranet.example.com/"));
        settings.setValue(menuItem, StorageValue.fromString("launch://com.example.launcher/.Gallery"));
        assertEquals(CommandResult.OK, script.executeLine("apply lockdown"));
        waitUntil(injector.getInstance(LockdownManager.class)::isLockdownEnabled);

        settings.setValue(menuItem, StorageValue.fromString("launch://com.example.launcher/.Camera"));
        assertEquals(CommandResult.OK, script.executeLine("apply lockdown"));

        assertFalse(blacklist.isBlocked(new ComponentName(LAUNCHER.getPackageName(), "com.example.launcher.Camera")));
        assertTrue(blacklist.isBlocked(new ComponentName(LAUNCHER.getPackageName(), "com.example.launcher.Gallery")));
        assertTrue(blacklist.isBlocked(LAUNCHER));
    }

    @Test
    public void aKioskThatCannotBeStartedLeavesTheLaunchersUnblockedAndTheDeviceOutOfLockdown() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        addOtherLauncher(application);
        shadowOf(application).checkActivities(true);
        shadowOf(application.getPackageManager()).removeActivity(new ComponentName(application, KioskActivity.class));
        final Injector injector = TestInjector.create();
        final ApplicationBlockChecker blacklist = injector.getInstance(ApplicationBlockChecker.class);
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey(LockdownStorage.KIOSK_SECTION, "Page"),
                StorageValue.fromString("http://intranet.example.com/"));

        assertEquals(CommandResult.OK, injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class))
                .executeLine("apply lockdown"));
        waitUntil(() -> application.getPackageManager().getComponentEnabledSetting(chainStep(1))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        assertFalse(blacklist.isBlocked(LAUNCHER));
        assertFalse(injector.getInstance(LockdownManager.class).isLockdownEnabled());
    }

    @Test
    public void theFeatureRollbackOfAnUnenrollmentEndsTheLockdown() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        addOtherLauncher(application);
        final Injector injector = TestInjector.create();
        final LockdownManager lockdown = injector.getInstance(LockdownManager.class);
        final ApplicationBlockChecker blacklist = injector.getInstance(ApplicationBlockChecker.class);
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey(LockdownStorage.KIOSK_SECTION, "Page"),
                StorageValue.fromString("http://intranet.example.com/"));
        assertEquals(CommandResult.OK, injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class))
                .executeLine("apply lockdown"));
        waitUntil(lockdown::isLockdownEnabled);
        assertTrue(blacklist.isBlocked(LAUNCHER));
        shadowOf(application).clearNextStartedActivities();

        injector.getInstance(MessageBus.class).sendMessageSilently(
                Message.forDestinationAndAction(Messages.Destinations.FEATURE, Messages.Actions.ROLLBACK));

        assertFalse(lockdown.isLockdownEnabled());
        assertFalse(blacklist.isBlocked(LAUNCHER));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                application.getPackageManager().getComponentEnabledSetting(chainStep(1)));
        assertEquals(new ComponentName(application, Main.class), shadowOf(application).getNextStartedActivity().getComponent());
    }

    @Test
    public void applyingLockdownAgainShowsTheChangedPageOnTheRunningKiosk() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        final ScriptFileExecutor script = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        final StorageKey page = StorageKey.forSectionAndKey(LockdownStorage.KIOSK_SECTION, "Page");
        settings.setValue(page, StorageValue.fromString("http://intranet.example.com/old"));
        assertEquals(CommandResult.OK, script.executeLine("apply lockdown"));
        waitUntil(injector.getInstance(LockdownManager.class)::isLockdownEnabled);
        final KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        final WebView webView = (WebView) kiosk.findViewById(R.id.webview);
        assertEquals("http://intranet.example.com/old", shadowOf(webView).getLastLoadedUrl());

        settings.setValue(page, StorageValue.fromString("http://intranet.example.com/new"));
        assertEquals(CommandResult.OK, script.executeLine("apply lockdown"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://intranet.example.com/new", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theSamsungMdm4LockdownDrivesKioskModeAndTheRestrictionPolicyAndRestoresThem() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        TestInjector.create();
        final Injector agent = TestInjector.restartOnSamsung("ENTERPRISE_SDK_VERSION_4");
        final EnterpriseDeviceManager enterpriseManager = (EnterpriseDeviceManager) application.getSystemService("enterprise_policy");
        final SettingsStorage settings = agent.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey(LockdownStorage.KIOSK_SECTION, "Page"),
                StorageValue.fromString("http://intranet.example.com/"));
        settings.setValue(LockdownStorage.HIDE_SYSTEM_BAR, StorageValue.fromBoolean(true));
        settings.setValue(LockdownStorage.DISABLE_SETTINGS_CHANGES, StorageValue.fromBoolean(true));
        final LockdownManager lockdown = agent.getInstance(LockdownManager.class);
        assertTrue(lockdown instanceof SamsungMdm4LockdownManager);
        final KioskMode kioskMode = KioskMode.getInstance(application);
        final RestrictionPolicy restrictionPolicy = enterpriseManager.getRestrictionPolicy();

        lockdown.startLockdown();
        waitUntil(lockdown::isLockdownEnabled);
        final Intent home = shadowOf(application).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(kioskMode.isSystemBarHidden());
        assertFalse(restrictionPolicy.isStatusBarExpansionAllowed());
        assertFalse(restrictionPolicy.isSettingsChangesAllowed(false));

        lockdown.stopLockdown();
        assertEquals(new ComponentName(application, Main.class), shadowOf(application).getNextStartedActivity().getComponent());
        assertFalse(kioskMode.isSystemBarHidden());
        assertTrue(restrictionPolicy.isStatusBarExpansionAllowed());
        assertTrue(restrictionPolicy.isSettingsChangesAllowed(false));
    }

    @Test
    public void launchLinksOnTheKioskPageStartTheNamedPackage() throws Exception {
        final Injector injector = TestInjector.create();
        final Application application = RuntimeEnvironment.getApplication();
        final ComponentName main = new ComponentName(KIOSK_APP, KIOSK_APP + ".MainActivity");
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, launcher);
        final KioskLaunchers launchers = new KioskLaunchers(
                injector.getInstance(GenericUriLauncherListProvider.class).get(), injector.getInstance(Logger.class));

        assertTrue(launchers.onNavigation("launch://" + KIOSK_APP));
        assertEquals(main, shadowOf(application).getNextStartedActivity().getComponent());

        assertTrue(launchers.onNavigation("launchalways://" + KIOSK_APP + "/.Settings"));
        assertEquals(new ComponentName(KIOSK_APP, KIOSK_APP + ".Settings"),
                shadowOf(application).getNextStartedActivity().getComponent());

        assertThrows(KioskException.class, () -> launchers.onNavigation("launch://com.example.absent"));
        assertEquals(application.getString(R.string.str_package_not_found), ShadowToast.getTextOfLatestToast());

        assertFalse(launchers.onNavigation("http://intranet.example.com/"));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void theRecentAppsCleaningChainIsOnOnlyDuringLockdown() {
        final Application application = RuntimeEnvironment.getApplication();
        final PackageManager packageManager = application.getPackageManager();
        final RecentHistoryCleaner cleaner = TestInjector.create().getInstance(RecentHistoryCleaner.class);
        cleaner.generateLockdownActivitiesList();

        cleaner.enableLockdownActivities();
        for (int step = 1; step <= 20; step++) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    packageManager.getComponentEnabledSetting(chainStep(step)));
        }
        final Intent cleaning = RecentHistoryCleaner.getCleaningIntent(application);
        assertEquals(chainStep(1), cleaning.getComponent());
        assertNotNull(packageManager.resolveActivity(cleaning, 0));

        cleaner.disableLockdownActivities();
        for (int step = 1; step <= 20; step++) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    packageManager.getComponentEnabledSetting(chainStep(step)));
        }
    }

    @Test
    public void theCleaningChainRunsItsTwentyStepsAndEndsOnTheKiosk() throws Exception {
        TestInjector.create();
        final Application application = RuntimeEnvironment.getApplication();
        Intent next = RecentHistoryCleaner.getCleaningIntent(application);
        for (int step = 1; step <= 20; step++) {
            assertEquals(chainStep(step), next.getComponent());
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create().get();
            assertTrue(activity.isFinishing());
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(new ComponentName(application, KioskActivity.class), next.getComponent());
    }

    @Test
    public void theSdCardManagerListsAndUnmountsTheVolumesOfTheMountService() throws Exception {
        final File internalPath = new File("/storage/emulated/0");
        final File cardPath = new File("/storage/1234-5678");
        final StorageVolume internal = new StorageVolumeBuilder("emulated", internalPath, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build();
        final StorageVolume card = new StorageVolumeBuilder("public:179,1", cardPath, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build();
        ShadowServiceManager.addBinderService("mount", IMountService.class, new IMountService.Stub(internal, card));
        final Injector injector = TestInjector.create();
        final SdCardManager manager = injector.getInstance(SdCardManager.class);
        assertTrue(manager instanceof Enterprise42SdCardManager);

        final List<SdCardMount> mounts = manager.getMounts();
        assertEquals(2, mounts.size());
        assertEquals(internalPath, mounts.get(0).getMountPoint());
        assertFalse(mounts.get(0).isRemovable());
        assertEquals(cardPath, mounts.get(1).getMountPoint());
        assertTrue(mounts.get(1).isRemovable());
        assertTrue(manager.hasRemovableStorage());

        mounts.get(1).unmount(false);
        assertEquals(SdCardState.SD_CARD_UNMOUNTED, manager.getSdCardState(cardPath));
        assertEquals(SdCardState.SD_CARD_MOUNTED, manager.getSdCardState(internalPath));

        assertEquals(SdCardResult.SUCCEEDED, mounts.get(1).mount());
        assertEquals(SdCardState.SD_CARD_MOUNTED, mounts.get(1).getState());
    }

    @Test
    public void theDeviceUserIsThePrimaryUser() {
        assertTrue(TestInjector.create().getInstance(MultiUserService.class).isCurrentUserPrimary());
    }

    /**
     * Another home screen on the device, which lockdown blocks.
     */
    private static void addOtherLauncher(final Application application) throws Exception {
        final IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(LAUNCHER, home);
    }

    /**
     * Counts the status bar service's collapsePanels calls.
     */
    private static AtomicInteger countNotificationBarCollapses() {
        final AtomicInteger collapses = new AtomicInteger();
        ShadowServiceManager.addBinderService(Context.STATUS_BAR_SERVICE, IStatusBarService.class, new IStatusBarService.Default() {
            @Override
            public void collapsePanels() {
                collapses.incrementAndGet();
            }
        });
        return collapses;
    }

    /**
     * Waits up to five seconds for the condition, letting the main looper run meanwhile.
     */
    private static void waitUntil(final Callable<Boolean> condition) throws Exception {
        for (int wait = 0; wait < 500 && !condition.call(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    private static ComponentName chainStep(final int step) {
        return new ComponentName(RuntimeEnvironment.getApplication(),
                String.format("net.quaritor.mobicontrol.lockdown.prevention.RecentClear%02d", step));
    }
}
