package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;


import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The password policy the server stores in the Auth section, read back through the agent's
 * policy storage, decides which passwords the device accepts and why it refuses the others; the
 * device admin applies it, and the password checkers ask the user to change an expired or expiring
 * password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordPolicyTest {

    @Test
    public void storedPolicyRefusesATooShortPasswordWithItsReason() {
        final Injector injector = TestInjector.create();
        final Context context = RuntimeEnvironment.getApplication();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("Auth.PWQ"), StorageValue.fromInt(2));
        settings.setValue(StorageKey.fromString("Auth.PWML"), StorageValue.fromInt(6));
        settings.setValue(StorageKey.fromString("Auth.ITO"), StorageValue.fromString("1.5"));

        final PasswordPolicy numeric = injector.getInstance(GenericPasswordPolicyStorage.class).read();

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, numeric.getPasswordQuality().getSystemQuality());
        assertEquals(90000L, numeric.getMaximumTimeToLock());
        assertEquals("The password must have at least 6 digits.", numeric.getPasswordFailedReason(context, "1234"));
        assertNull(numeric.getPasswordFailedReason(context, "123456"));

        settings.setValue(StorageKey.fromString("Auth.PWQ"), StorageValue.fromInt(0));
        final PasswordPolicy alphanumeric = injector.getInstance(GenericPasswordPolicyStorage.class).read();

        assertEquals(AlphanumericPasswordQuality.PASSWORD_QUALITY_COMPLEX, alphanumeric.getPasswordQuality().getSystemQuality());
        assertEquals("The password must have at least 6 characters, including a letter or digit and a symbol.",
                alphanumeric.getPasswordFailedReason(context, "ab1!"));
        assertTrue(alphanumeric.isPasswordSatisfactory("abc12!"));
    }

    @Test
    public void mdmPolicyWithSpecialCharactersAcceptsASatisfyingPassword() {
        ShadowBuild.setManufacturer("HTC");
        final Injector injector = TestInjector.create();
        final Context context = RuntimeEnvironment.getApplication();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("Auth.PWQ"), StorageValue.fromInt(0));
        settings.setValue(StorageKey.fromString("Auth.PWML"), StorageValue.fromInt(5));
        settings.setValue(StorageKey.fromString("Auth.MNAN"), StorageValue.fromInt(1));

        final PasswordPolicy policy = injector.getInstance(MdmPasswordPolicyStorage.class).read();

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, policy.getPasswordQuality().getSystemQuality());
        assertTrue(policy.isPasswordSatisfactory("abc12!"));
        assertNull(policy.getPasswordFailedReason(context, "abc12!"));
        assertEquals("The password must have at least 5 characters, with both letters and digits.",
                policy.getPasswordFailedReason(context, "abcde!"));
        assertEquals("The password must have at least 1 special characters.", policy.getPasswordFailedReason(context, "abc123"));
    }

    @Test
    public void storedPolicyIsAppliedAndWipeRestoresTheDefault() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ComponentName admin = new ComponentName(context, DeviceAdminProxy.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("Auth.PWQ"), StorageValue.fromInt(2));
        settings.setValue(StorageKey.fromString("Auth.PWML"), StorageValue.fromInt(6));
        settings.setValue(StorageKey.fromString("Auth.MFPWFW"), StorageValue.fromInt(5));
        settings.setValue(StorageKey.fromString("Auth.ITO"), StorageValue.fromString("1.5"));
        final FeatureProcessor processor = injector.getInstance(Key.get(FeatureProcessor.class, Auth.class));

        processor.apply();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, devicePolicyManager.getPasswordQuality(admin));
        assertEquals(6, devicePolicyManager.getPasswordMinimumLength(admin));
        assertEquals(5, devicePolicyManager.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(90000L, devicePolicyManager.getMaximumTimeToLock(admin));
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);
        assertEquals(1, pendingActions.getPendingActionsByType(PendingActionType.PASSWORD_POLICY).size());

        processor.wipe();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, devicePolicyManager.getPasswordQuality(admin));
        assertEquals(0, devicePolicyManager.getPasswordMinimumLength(admin));
    }

    @Test
    public void expiredAndExpiringPasswordsAddTheirPendingActions() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ComponentName admin = new ComponentName(context, DeviceAdminProxy.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        final Injector injector = TestInjector.create();
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);

        shadowOf(devicePolicyManager).setPasswordExpiration(admin, System.currentTimeMillis() - 60000L);
        runCheck(context, "net.quaritor.mobicontrol.password.CHECK_EXPIRED");
        assertEquals(1, pendingActions.getPendingActionsByType(PendingActionType.PASSWORD_EXPIRED).size());

        shadowOf(devicePolicyManager).setPasswordExpiration(admin, System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        runCheck(context, "net.quaritor.mobicontrol.password.CHECK_EXPIRED");
        runCheck(context, "net.quaritor.mobicontrol.password.CHECK_EXPIRING");
        assertTrue(pendingActions.getPendingActionsByType(PendingActionType.PASSWORD_EXPIRED).isEmpty());
        assertEquals(1, pendingActions.getPendingActionsByType(PendingActionType.PASSWORD_EXPIRING).size());
    }

    @Test
    public void setAuthScriptAppliesThePolicyOnlyWhileTheDeviceAdminIsActive() {
        final Context context = RuntimeEnvironment.getApplication();
        final ComponentName admin = new ComponentName(context, DeviceAdminProxy.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("Auth.PWQ"), StorageValue.fromInt(2));
        settings.setValue(StorageKey.fromString("Auth.PWML"), StorageValue.fromInt(6));
        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));

        assertEquals(CommandResult.OK, executor.executeLine("__setauth"));
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        assertEquals(CommandResult.OK, executor.executeLine("__setauth"));

        assertEquals(6, devicePolicyManager.getPasswordMinimumLength(admin));
    }

    @Test
    public void resetPasswordScriptSetsTheDevicePassword() {
        final Context context = RuntimeEnvironment.getApplication();
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(devicePolicyManager).setActiveAdmin(new ComponentName(context, DeviceAdminProxy.class));
        final ScriptFileExecutor executor = TestInjector.create().getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));

        assertEquals(CommandResult.OK, executor.executeLine("resetpassword Secr3tWord"));

        assertEquals("Secr3tWord", shadowOf(devicePolicyManager).getLastSetPassword());
    }

    /**
     * The alarm of a password checker goes off.
     */
    private static void runCheck(final Context context, final String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

}
