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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.IMountService;
import android.os.storage.StorageVolume;

import com.google.inject.Injector;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.lockdown.kiosk.GenericUriLauncherListProvider;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskLaunchers;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.multiuser.MultiUserService;
import net.quaritor.mobicontrol.sdcard.Enterprise42SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardResult;
import net.quaritor.mobicontrol.sdcard.SdCardState;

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

    private static ComponentName chainStep(final int step) {
        return new ComponentName(RuntimeEnvironment.getApplication(),
                String.format("net.quaritor.mobicontrol.lockdown.prevention.RecentClear%02d", step));
    }
}
