package net.quaritor.mobicontrol.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.lge.mdm.LGMDMManager;

import java.io.File;
import java.util.Arrays;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.hardware.MemoryInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @After
    public void tearDown() {
        LGMDMManager.setMDMVersion(null);
    }

    @Test
    public void phoneAndTabletScreensAreToldApart() {
        final DeviceUiDetector detector = TestInjector.create().getInstance(DeviceUiDetector.class);
        assertEquals(DeviceUiDetector.DeviceUi.Phone, detector.getDeviceUi());

        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(DeviceUiDetector.DeviceUi.Tablet, detector.getDeviceUi());
    }

    @Test
    public void storageFiguresComeFromTheFileSystemOfThePath() {
        final File sdCard = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        ShadowStatFs.registerStats(sdCard, 1000, 300, 250);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 600, 500);

        final MemoryInfo memoryInfo = TestInjector.create().getInstance(MemoryInfo.class);

        assertEquals(250L * ShadowStatFs.BLOCK_SIZE,
                memoryInfo.getStorageFreeByPath(sdCard.getPath()));
        assertEquals(2000L * ShadowStatFs.BLOCK_SIZE, memoryInfo.getInternalStorageTotal());
        assertEquals(500L * ShadowStatFs.BLOCK_SIZE, memoryInfo.getInternalStorageFree());
    }

    @Test
    public void lgMdmDeviceGetsTheFirmwaresMdmManager() {
        assertNull(TestInjector.create().getExistingBinding(Key.get(LGMDMManager.class)));

        ShadowBuild.setManufacturer("LGE");
        LGMDMManager.setMDMVersion("2.0");
        signWithPlatformKey();
        final Injector injector = TestInjector.create();

        assertSame(LGMDMManager.getInstance(), injector.getInstance(LGMDMManager.class));
    }

    /**
     * The device's platform key signed the agent, as on a device whose maker ships it.
     */
    private static void signWithPlatformKey() {
        final Context context = RuntimeEnvironment.getApplication();
        final Signature platformKey = new Signature("c0ffee");
        for (final String packageName : Arrays.asList("android", context.getPackageName())) {
            final PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.signatures = new Signature[]{platformKey};
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }
}
