package net.quaritor.mobicontrol.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.SecurityPolicy;
import android.content.ComponentName;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.SamsungCoreMdmV2Module;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SamsungMdmV3CredentialStorageTest {
    private Injector injector;

    @Before
    public void setUp() {
        final Application application = RuntimeEnvironment.getApplication();
        EnterpriseDeviceManager.setEnterpriseSdkVersion("ENTERPRISE_SDK_VERSION_3");
        shadowOf(application).setSystemService("enterprise_policy", new EnterpriseDeviceManager(application));
        final Injector agent = TestInjector.create();
        shadowOf(application.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(application, DeviceAdminProxy.class));
        agent.getInstance(AdminContext.class).activateAdmin();
        injector = agent.createChildInjector(new SamsungCoreMdmV2Module(application));
    }

    @After
    public void tearDown() {
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    @Test
    public void statusOfTheSecurityPolicyMapsToTheThreeStates() {
        final CredentialStorageManager manager = injector.getInstance(MdmV3CredentialStorageManager.class);
        final SecurityPolicy securityPolicy = injector.getInstance(SecurityPolicy.class);

        securityPolicy.setCredentialStorageStatus(1);
        assertEquals(CredentialStorageStatus.USABLE, manager.getCredentialStorageStatus());
        assertTrue(manager.isCredentialStorageUnlocked());
        securityPolicy.setCredentialStorageStatus(6);
        assertEquals(CredentialStorageStatus.REQUIRE_DEVICE_PASSWORD, manager.getCredentialStorageStatus());
        assertFalse(manager.isCredentialStorageUnlocked());
        securityPolicy.setCredentialStorageStatus(7);
        assertEquals(CredentialStorageStatus.UNKNOWN, manager.getCredentialStorageStatus());
    }

    @Test
    public void requestUnlockRequiresANumericPasswordAndAddsItsPendingActionOnce() {
        final CredentialStorageManager manager = injector.getInstance(MdmV3CredentialStorageManager.class);

        assertTrue(manager.requestUnlock());
        assertEquals(DefaultPasswordQuality.NUMERIC.getSystemQuality(),
                injector.getInstance(PasswordPolicyManager.class).getActivePolicy().getPasswordQuality().getSystemQuality());
        assertTrue(manager.requestUnlock());

        assertEquals(1, injector.getInstance(PendingActionManager.class)
                .getPendingActionsByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK).size());
    }
}
