package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.TestInjector;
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
 * policy storage, decides which passwords the device accepts and why it refuses the others.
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
}
