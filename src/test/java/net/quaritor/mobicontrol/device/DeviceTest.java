package net.quaritor.mobicontrol.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.lge.mdm.LGMDMManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.SamsungCoreMdmV2Module;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.command.SetPersistencyCmd;
import net.quaritor.mobicontrol.hardware.DefaultNetworkInfo;
import net.quaritor.mobicontrol.hardware.GenericHardwareModule;
import net.quaritor.mobicontrol.hardware.MotorolaHardwareModule;
import net.quaritor.mobicontrol.hardware.SamsungMdm2xHardwareModule;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.hardware.NetworkInfo;
import net.quaritor.mobicontrol.hardware.SamsungMdm2xHardwareInfo;
import net.quaritor.mobicontrol.module.ModuleConfigurationReader;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.outofcontact.OutOfContactPolicyProcessor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.command.DisableUnenrollCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.xmlapi.MdmXmlHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @After
    public void tearDown() {
        LGMDMManager.setMDMVersion(null);
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    @Test
    public void deviceIdIsTheImeiAndKeptOnceFound() {
        final Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        final Injector injector = TestInjector.create();

        assertEquals("356938035643809", injector.getInstance(HardwareInfo.class).getAndroidDeviceId());
        assertEquals("356938035643809",
                injector.getInstance(SettingsStorage.class).getValue(Constants.FULL_DEVICE_ID).getString().orNull());

        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
        assertEquals("356938035643809", TestInjector.create().getInstance(HardwareInfo.class).getAndroidDeviceId());
    }

    @Test
    public void networkInfoFollowsTheActiveConnection() {
        final Context context = RuntimeEnvironment.getApplication();
        final ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Quaritel");
        final NetworkInfo networkInfo = TestInjector.create().getInstance(NetworkInfo.class);
        assertEquals("Quaritel", networkInfo.getNetworkOperatorName());

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        assertTrue(networkInfo.isNetworkAvailable());
        assertEquals(DefaultNetworkInfo.CONNMGR_TYPE_WIFI, networkInfo.getConnectionType());

        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertFalse(networkInfo.isNetworkAvailable());
    }

    @Test
    public void samsungSerialJoinsTheImeiAndTheInventorySerial() {
        final Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        EnterpriseDeviceManager.setEnterpriseSdkVersion("ENTERPRISE_SDK_VERSION_2");
        final EnterpriseDeviceManager enterpriseManager = new EnterpriseDeviceManager(context);
        enterpriseManager.getDeviceInventory().setSerialNumber("R58M123ABC");
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("enterprise_policy", enterpriseManager);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setDeviceId("356938035643809");

        final ModulesRegistry registry = new ModulesRegistry(new ModuleConfigurationReader());
        registry.add(GenericHardwareModule.class);
        registry.add(MotorolaHardwareModule.class);
        registry.add(SamsungMdm2xHardwareModule.class);
        assertEquals(Arrays.asList(SamsungMdm2xHardwareModule.class), registry.getModuleClasses(
                new ApiConfiguration(Vendor.SAMSUNG, Mdm.SAMSUNG_MDM2, 35, true, Model.NONE)));

        final Injector injector = TestInjector.create().createChildInjector(new SamsungCoreMdmV2Module(context));
        final HardwareInfo hardwareInfo = injector.getInstance(SamsungMdm2xHardwareInfo.class);

        shadowOf(telephonyManager).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("356938035643809/Unavailable/R58M123ABC", hardwareInfo.getSerialNumber());
        shadowOf(telephonyManager).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("Unavailable/356938035643809/R58M123ABC", hardwareInfo.getSerialNumber());
        enterpriseManager.getDeviceInventory().setSerialNumber(" ");
        shadowOf(telephonyManager).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        assertEquals("356938035643809/356938035643809/Unavailable", hardwareInfo.getSerialNumber());
    }

    @Test
    public void outOfContactAlarmRunsThePolicysScriptFile() throws IOException {
        final Injector injector = TestInjector.create();
        final File script = new File(injector.getInstance(net.quaritor.mobicontrol.util.Environment.class).getScriptFolder(), "offline.txt");
        Files.write(script.toPath(), "disable_unenroll\n".getBytes(StandardCharsets.UTF_8));
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(OutOfContactPolicyProcessor.INTERVAL_KEY, StorageValue.fromInt(30));
        settings.setValue(OutOfContactPolicyProcessor.SCRIPT_FILE_KEY, StorageValue.fromString("offline.txt"));

        final ShadowAlarmManager alarms = shadowOf(injector.getInstance(AlarmManager.class));
        // The alarms the agent sets when it starts (pending-action reminder, password checks).
        while (alarms.getNextScheduledAlarm() != null) {
        }
        final long appliedAt = System.currentTimeMillis();
        injector.getInstance(OutOfContactPolicyProcessor.class).apply();

        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= appliedAt + 30 * 60 * 1000L);
        assertFalse(isUnenrollBlocked(settings));

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isUnenrollBlocked(settings));
    }

    private static boolean isUnenrollBlocked(final SettingsStorage settings) {
        return settings.getValue(DisableUnenrollCommand.IS_UNENROLL_BLOCKED).getBoolean().or(false);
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

    /**
     * The Motorola device and storage modules write under /enterprise on the host, so these two take
     * what the mxxmlconfig and set_persistency commands use from the agent's injector.
     */
    @Test
    public void motorolaXmlConfigurationIsSignedWithTheShippedKey() throws IOException {
        final Injector injector = TestInjector.create();
        final File config = new File(injector.getInstance(net.quaritor.mobicontrol.util.Environment.class).getAppDataFolder(), "config.xml");
        Files.write(config.toPath(), "<wap-provisioningdoc/>".getBytes(StandardCharsets.UTF_8));

        final File signature = injector.getInstance(MdmXmlHelper.class).signMdmXml(config);
        assertEquals(256, signature.length());
    }

    @Test
    public void motorolaSetPersistencyFindsThePersistenceFiles() {
        assertEquals(CommandResult.OK, TestInjector.create().getInstance(SetPersistencyCmd.class).execute(new String[]{"on"}));
    }

    @Test
    public void lgMdmDeviceGetsTheFirmwaresMdmManager() throws Exception {
        assertNull(TestInjector.create().getExistingBinding(Key.get(LGMDMManager.class)));

        ShadowBuild.setManufacturer("LGE");
        LGMDMManager.setMDMVersion("2.0");
        TestInjector.signWithPlatformKey();
        final Injector injector = TestInjector.restart();

        assertSame(LGMDMManager.getInstance(), injector.getInstance(LGMDMManager.class));
    }
}
