package net.quaritor.mobicontrol.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.multiuser.MultiUserManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.app.backup.IBackupManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.quaritor.mobicontrol.SamsungCoreMdmV4Module;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmCameraPolicy;
import net.quaritor.mobicontrol.module.ModuleConfigurationReader;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Feature control through the agent's injector: the feature-control module that the device's
 * configuration selects is added over it, without its entry in the apply-command map, which the
 * agent's injector already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureControlTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private final List<Boolean> backupEnabledCalls = new ArrayList<Boolean>();

    @Before
    public void setUp() {
        // The platform's backup service, which Robolectric lacks; it records what it is told.
        ShadowServiceManager.addBinderService("backup", IBackupManager.class, (IBackupManager) Proxy.newProxyInstance(
                IBackupManager.class.getClassLoader(), new Class<?>[]{IBackupManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(final Object proxy, final Method method, final Object[] args) {
                        if ("setBackupEnabled".equals(method.getName())) {
                            backupEnabledCalls.add((Boolean) args[0]);
                        }
                        return null;
                    }
                }));
    }

    @After
    public void tearDown() {
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    @Test
    public void plainDevicePoliciesFollowTheDeviceFeatureSectionAndLiftOnWipe() throws Exception {
        final Injector agent = TestInjector.restartSignedGenericAgent();
        assertEquals(Arrays.asList(Enterprise40MdmFeatureControlModule.class),
                enterpriseRegistry().getModuleClasses(agent.getInstance(AgentConfigurationManager.class).getActive()));

        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        final WifiManager wifi = context.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        setFeature(agent, "DisableBluetooth", true);
        final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(bluetooth).setProfileProxy(BluetoothProfile.HEADSET, headset);
        setFeature(agent, "DisableBTOutgoingCalls", true);
        setFeature(agent, "DisableWifi", true);
        setFeature(agent, "DisableGoogleBackup", true);
        setFeature(agent, "DisableCamera", true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.BACKUP_ENABLED, 1);

        final Injector injector = featureControl(agent);
        final ApplyFeatureControlHandler apply = injector.getInstance(ApplyFeatureControlHandler.class);
        final EnterpriseMdmCameraPolicy camera = injector.getInstance(EnterpriseMdmCameraPolicy.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isControlEnabled());

        // The camera is locked on the main looper while the apply waits, as a script runs it.
        assertEquals(CommandResult.OK, offTheMainThread(new Callable<CommandResult>() {
            @Override
            public CommandResult call() {
                return apply.execute(new String[0]);
            }
        }));
        assertFalse(camera.isControlEnabled());
        assertFalse(bluetooth.isEnabled());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BACKUP_ENABLED));
        assertEquals(Arrays.asList(false), backupEnabledCalls);
        assertEquals("Security policies do not allow Google backup", ShadowToast.getTextOfLatestToast());

        // The user switches Wi-Fi back on: the policy switches it off again and says why.
        wifi.setWifiEnabled(true);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Security policies do not allow Wi-Fi", ShadowToast.getTextOfLatestToast());

        // A headset that connects under the policy is disconnected.
        final BluetoothDevice device = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).addConnectedDevice(device);
        context.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(headset.getConnectedDevices().isEmpty());

        final FeatureProcessor processor = injector.getInstance(Key.get(FeatureProcessor.class, DeviceFeature.class));
        offTheMainThread(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                processor.wipe();
                return null;
            }
        });
        assertTrue(camera.isControlEnabled());
        wifi.setWifiEnabled(true);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BACKUP_ENABLED));
        assertEquals(Arrays.asList(false, true), backupEnabledCalls);
    }

    @Test
    public void unsupportedFeatureFailsTheApplyWhileTheOthersAreApplied() throws Exception {
        final Injector agent = TestInjector.restartSignedGenericAgent();
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        setFeature(agent, "DisableNFC", true);
        setFeature(agent, "DisableBluetooth", true);

        final ApplyFeatureControlHandler apply = featureControl(agent)
                .getInstance(ApplyFeatureControlHandler.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CommandResult.FAILED, apply.execute(new String[0]));
        assertFalse(bluetooth.isEnabled());
    }

    @Test
    public void samsungMdm4FeaturesDriveTheEnterprisePoliciesAndRollBack() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        EnterpriseDeviceManager.setEnterpriseSdkVersion("ENTERPRISE_SDK_VERSION_4");
        final EnterpriseDeviceManager enterpriseManager = new EnterpriseDeviceManager(context);
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("enterprise_policy", enterpriseManager);
        assertEquals(Arrays.asList(SamsungMdmV4FeatureControlModule.class), featureControlRegistry().getModuleClasses(
                new ApiConfiguration(Vendor.SAMSUNG, Mdm.SAMSUNG_MDM4, 35, true, Model.NONE)));
        final Injector agent = TestInjector.create();

        setFeature(agent, "DisableUSBMediaPlayer", true);
        setFeature(agent, "DisableMultiUser", true);
        setFeature(agent, "DisableVoiceDialer", true);
        setFeature(agent, "DisableCellularData", true);

        final Injector injector = featureControl(agent, new SamsungCoreMdmV4Module(context),
                new SamsungMdmV4FeatureControlModule());
        final RestrictionPolicy restrictionPolicy = enterpriseManager.getRestrictionPolicy();
        final MultiUserManager multiUserManager = MultiUserManager.getInstance(context);

        assertEquals(CommandResult.OK, injector.getInstance(ApplyFeatureControlHandler.class).execute(new String[0]));
        assertFalse(restrictionPolicy.isUsbMediaPlayerAvailable(false));
        assertFalse(restrictionPolicy.isSVoiceAllowed());
        assertFalse(restrictionPolicy.isCellularDataAllowed());
        assertFalse(multiUserManager.multipleUsersAllowed());
        assertFalse(enterpriseManager.getApplicationPolicy().getApplicationStateEnabled("com.android.voicedialer"));
        assertTrue(restrictionPolicy.isNFCEnabled());

        injector.getInstance(Key.get(FeatureProcessor.class, DeviceFeature.class)).wipe();
        assertTrue(restrictionPolicy.isUsbMediaPlayerAvailable(false));
        assertTrue(restrictionPolicy.isSVoiceAllowed());
        assertTrue(restrictionPolicy.isCellularDataAllowed());
        assertTrue(multiUserManager.multipleUsersAllowed());
        assertTrue(enterpriseManager.getApplicationPolicy().getApplicationStateEnabled("com.android.voicedialer"));
    }

    private static <T> T offTheMainThread(final Callable<T> job) throws Exception {
        final FutureTask<T> task = new FutureTask<T>(job);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    private static void setFeature(final Injector injector, final String key, final boolean value) {
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey(BooleanBaseFeature.SECTION, key),
                StorageValue.fromBoolean(value));
    }

    /**
     * The agent's injector with the given feature-control modules and an active device admin.
     */
    private Injector featureControl(final Injector agent, final Module... modules) {
        final ComponentName admin = new ComponentName(context, DeviceAdminProxy.class);
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        agent.getInstance(AdminContext.class).activateAdmin();
        final List<Element> elements = new ArrayList<Element>();
        for (final Element element : Elements.getElements(modules)) {
            if (!element.toString().contains("ApplyCommandHandlers")) {
                elements.add(element);
            }
        }
        return agent.createChildInjector(Elements.getModule(elements));
    }

    /**
     * The platform modules only: with the Samsung SDK stand-in on the class path, a signed agent
     * finds a Samsung device.
     */
    private static ModulesRegistry enterpriseRegistry() {
        final ModulesRegistry registry = new ModulesRegistry(new ModuleConfigurationReader());
        registry.add(Enterprise22MdmFeatureControlModule.class);
        registry.add(Enterprise23MdmFeatureControlModule.class);
        registry.add(Enterprise30MdmFeatureControlModule.class);
        registry.add(Enterprise40MdmFeatureControlModule.class);
        return registry;
    }

    private static ModulesRegistry featureControlRegistry() {
        final ModulesRegistry registry = enterpriseRegistry();
        registry.add(SamsungMdmV1FeatureControlModule.class);
        registry.add(SamsungMdmV2FeatureControlModule.class);
        registry.add(SamsungMdmV21FeatureControlModule.class);
        registry.add(SamsungMdmV3FeatureControlModule.class);
        registry.add(SamsungMdmV4FeatureControlModule.class);
        registry.add(Lg40MdmFeatureControlModule.class);
        registry.add(Casio40MdmFeatureControlModule.class);
        return registry;
    }

}
