package net.quaritor.mobicontrol.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.ComponentName;

import com.google.inject.Injector;
import com.google.inject.Key;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SamsungScriptCommandsTest {
    private Application application;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName admin;
    private ScriptFileExecutor executor;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        for (final String packageName : new String[] {"android", application.getPackageName()}) {
            final PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.signatures = new Signature[] {new Signature("c0ffee")};
            shadowOf(application.getPackageManager()).installPackage(info);
        }
        EnterpriseDeviceManager.setEnterpriseSdkVersion("ENTERPRISE_SDK_VERSION_2");
        shadowOf(application).setSystemService("enterprise_policy", new EnterpriseDeviceManager(application));
        final Injector injector = TestInjector.create();
        devicePolicyManager = application.getSystemService(DevicePolicyManager.class);
        admin = new ComponentName(application, DeviceAdminProxy.class);
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        injector.getInstance(AdminContext.class).activateAdmin();
        executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
    }

    @After
    public void tearDown() {
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    @Test
    public void devadminFromAScriptGivesUpTheDeviceAdmin() {
        assertEquals(CommandResult.OK, executor.executeLine("devadmin"));

        assertFalse(devicePolicyManager.isAdminActive(admin));
    }
}
