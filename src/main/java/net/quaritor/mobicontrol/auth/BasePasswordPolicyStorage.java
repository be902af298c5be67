/*
 * Builds a PasswordPolicy from settings stored under the "Auth" section. It starts from the
 * subclass default and overwrites fields with stored values. Missing integers fall back to -1 or
 * 0. When no minimum length, wipe count or nonzero timeout is stored, the stored quality is
 * ignored and UNSPECIFIED is used.
 */
package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public abstract class BasePasswordPolicyStorage implements PasswordPolicyStorage {
    protected static final String SECTION_AUTH = "Auth";

    /**
     * The four keys are package-visible so tests can seed or inspect the same storage slots that
     * read() uses.
     */
    @VisibleForTesting
    static final StorageKey PASSWORD_QUALITY_KEY = new StorageKey(SECTION_AUTH, "PWQ");

    @VisibleForTesting
    static final StorageKey PASSWORD_MINIMUM_LENGTH_KEY = new StorageKey(SECTION_AUTH, "PWML");

    @VisibleForTesting
    static final StorageKey MAXIMUM_FAILS_WIPE_KEY = new StorageKey(SECTION_AUTH, "MFPWFW");

    @VisibleForTesting
    static final StorageKey MAXIMUM_TIME_KEY = new StorageKey(SECTION_AUTH, "ITO");

    private final SettingsStorage settingsStorage;
    private final PasswordQualityManager passwordQualityManager;

    protected BasePasswordPolicyStorage(SettingsStorage settingsStorage, PasswordQualityManager passwordQualityManager) {
        this.settingsStorage = settingsStorage;
        this.passwordQualityManager = passwordQualityManager;
    }

    @Override
    public PasswordPolicy read() {
        PasswordPolicy passwordPolicy = createDefault();

        // A missing value reads as -1, and only values of 0 or more replace the default. A stored
        // 0 counts as set, while a stored negative number leaves the default in place.
        int maximumFailedPasswords = readIntValueOrDefault(MAXIMUM_FAILS_WIPE_KEY, -1);
        if (maximumFailedPasswords > -1) {
            passwordPolicy.setMaximumFailedPasswordsForWipe(maximumFailedPasswords);
        }

        // A missing timeout reads as -1 before conversion. Unlike the wipe count, the converted
        // value is always set on the policy.
        float rawMaximumTimeToLock = readFloatValueOrDefault(MAXIMUM_TIME_KEY, -1);
        long maximumTimeToLock = PasswordPolicy.settingsToSystemMaximumTimeToLock(rawMaximumTimeToLock);
        passwordPolicy.setMaximumTimeToLock(maximumTimeToLock);

        int passwordMinimumLength = readIntValueOrDefault(PASSWORD_MINIMUM_LENGTH_KEY, 0);
        passwordPolicy.setPasswordMinimumLength(passwordMinimumLength);

        // if all attributes are default - set to UNSPECIFIED
        int defaultQuality =  DefaultPasswordQuality.UNSPECIFIED.getSettingsQuality();
        // Example: a stored quality of 2 with length 0, no wipe key and a timeout that converts to
        // 0 gives UNSPECIFIED's settings value of -1. With a stored length of 4, the 2 is kept
        // instead.
        int passwordQuality = readIntValueOrDefault(PASSWORD_QUALITY_KEY, defaultQuality);
        boolean isUnspecified =
                passwordMinimumLength == 0 &&
                maximumFailedPasswords == -1 &&
                maximumTimeToLock == 0;
        if (isUnspecified) {
            passwordQuality = defaultQuality;
        }
        PasswordQuality quality = getPasswordQualityManager().fromSettings(passwordQuality);
        passwordPolicy.setPasswordQuality(quality);

        return passwordPolicy;
    }

    protected int readIntValueOrDefault(StorageKey key, int defaultValue) {
        // The default is returned whenever the stored value has no integer form, including when
        // the key is absent.
        return settingsStorage.getValue(key).getInteger().or(defaultValue);
    }

    protected float readFloatValueOrDefault(StorageKey key, float defaultValue) {
        return settingsStorage.getValue(key).getFloat().or(defaultValue);
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }
}
