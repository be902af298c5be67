package net.quaritor.mobicontrol.api.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.EnterpriseAgentSupportedRcDetector;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.device.DeviceStartModule;
import net.quaritor.mobicontrol.device.DeviceStartModuleI717;
import net.quaritor.mobicontrol.featurecontrol.Generic42NotificationServiceModule;
import net.quaritor.mobicontrol.module.ModuleConfigurationReader;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.multiuser.DefaultMultiUserModule;
import net.quaritor.mobicontrol.multiuser.JbMultiUserModule;
import net.quaritor.mobicontrol.ui.DebugActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AgentConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    @Test
    public void plainDeviceRunsGenericWithoutMdmAndGetsGenericModules() {
        final AgentConfigurationManager manager = createManager();

        final ApiConfiguration active = manager.getActive();
        assertEquals(Vendor.GENERIC, active.getVendor());
        assertEquals(Mdm.NONE, active.getMdm());
        assertEquals(35, active.getSdkVersion());
        assertFalse(active.isSigned());
        assertEquals(RcApi.NONE, manager.getActiveRemoteControl());
        assertEquals(Arrays.asList(DeviceStartModule.class, DefaultMultiUserModule.class,
                Generic42NotificationServiceModule.class), createRegistry().getModuleClasses(active));
    }

    @Test
    public void samsungDeviceIsDetectedThroughItsSdkAndGetsItsModules() {
        playSamsungI717("ENTERPRISE_SDK_VERSION_4_1");
        final AgentConfigurationManager manager = createManager();

        final ApiConfiguration active = manager.getActive();
        assertEquals(Vendor.SAMSUNG, active.getVendor());
        assertEquals(Mdm.SAMSUNG_MDM4, active.getMdm());
        assertTrue(active.isSigned());
        assertEquals(Model.SGH_I717, active.getModel());
        assertEquals(RcApi.SAMSUNG_RC_V1, manager.getActiveRemoteControl());
        assertEquals(Arrays.asList(DeviceStartModule.class, JbMultiUserModule.class,
                Generic42NotificationServiceModule.class), createRegistry().getModuleClasses(active));

        // A configuration chosen on the debug screen is kept and wins in the next start.
        manager.enforceMdm(new ApiConfiguration(Vendor.SAMSUNG, Mdm.SAMSUNG_MDM2, 15, true, null));
        final ApiConfiguration enforced = createManager().getActive();
        assertEquals(Mdm.SAMSUNG_MDM2, enforced.getMdm());
        assertEquals(Model.SGH_I717, enforced.getModel());
        final List<?> modules = createRegistry().getModuleClasses(enforced);
        assertEquals(Arrays.asList(DeviceStartModuleI717.class, DefaultMultiUserModule.class), modules);
    }

    @Test
    public void aSamsungSdkNewerThanTheKnownOnesIsTheNewestLevelAndOneOlderIsTheOldest() {
        playSamsungI717("ENTERPRISE_SDK_VERSION_5_1");
        assertEquals(Mdm.SAMSUNG_MDM4, createManager().getActive().getMdm());

        EnterpriseDeviceManager.setEnterpriseSdkVersion("ENTERPRISE_SDK_VERSION_1");
        assertEquals(Mdm.SAMSUNG_MDM1, createManager().getActive().getMdm());
    }

    @Test
    public void theDebugScreenShowsTheActiveMdm() {
        playSamsungI717("ENTERPRISE_SDK_VERSION_4_1");
        final ApiConfiguration active = createManager().getActive();
        assertEquals(Mdm.SAMSUNG_MDM4, active.getMdm());

        final DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();

        assertEquals(active, ((Spinner) debug.findViewById(R.id.mdm_spinner)).getSelectedItem());
    }

    @Test
    public void theRollbackBeforeARestartReachesTheListenersPastOneThatCannotBeBuilt() throws Exception {
        TestInjector.restartSignedGenericAgent();

        TestInjector.start().onRollback();

        assertTrue(TestInjector.create().getInstance(AdminModeDirector.class).isAdminMode());
    }

    @Test
    public void remoteControlDetectionIsSkippedAfterRepeatedCrashes() {
        playSamsungI717("ENTERPRISE_SDK_VERSION_4_1");
        context.getSharedPreferences(EnterpriseAgentSupportedRcDetector.RC_DETECTION_PREFERENCES, 0).edit()
                .putInt(EnterpriseAgentSupportedRcDetector.RC_DETECTION_ATTEMPTS_COUNTER,
                        EnterpriseAgentSupportedRcDetector.MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER).commit();

        final AgentConfigurationManager manager = createManager();
        assertEquals(RcApi.NONE, manager.getActiveRemoteControl());
        assertEquals(Arrays.asList(RcApi.NONE), manager.getCompatibleRemoteControls());

        new EnterpriseAgentSupportedRcDetector(context).resetFailedDetectionState();
        assertEquals(RcApi.SAMSUNG_RC_V1, createManager().getActiveRemoteControl());
    }

    private static AgentConfigurationManager createManager() {
        return TestInjector.restart().getInstance(AgentConfigurationManager.class);
    }

    private static ModulesRegistry createRegistry() {
        final ModulesRegistry registry = new ModulesRegistry(new ModuleConfigurationReader());
        registry.add(DeviceStartModule.class);
        registry.add(DeviceStartModuleI717.class);
        registry.add(DefaultMultiUserModule.class);
        registry.add(JbMultiUserModule.class);
        registry.add(Generic42NotificationServiceModule.class);
        return registry;
    }

    /**
     * A Samsung SGH-I717 whose platform key signed the agent, played once the first start is over.
     */
    private void playSamsungI717(final String sdkVersion) {
        TestInjector.create();
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SAMSUNG-SGH-I717");
        EnterpriseDeviceManager.setEnterpriseSdkVersion(sdkVersion);
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("enterprise_policy", new EnterpriseDeviceManager(context));
        final Signature platformKey = new Signature("c0ffee");
        for (final String packageName : Arrays.asList("android", context.getPackageName())) {
            final PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.signatures = new Signature[]{platformKey};
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }
}
