package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Reads an MDM password policy: the base fields plus three MDM values stored in the "Auth"
 * section.
 */
public class MdmPasswordPolicyStorage extends BasePasswordPolicyStorage {
    @VisibleForTesting
    static final StorageKey MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY = new StorageKey("Auth", "MNAN");
    @VisibleForTesting
    static final StorageKey MAXIMUM_PASSWORD_AGE_KEY = new StorageKey("Auth", "MPA");
    @VisibleForTesting
    static final StorageKey UNIQUE_PASSWORDS_BEFORE_REUSE_KEY = new StorageKey("Auth", "UPBR");

    @Inject
    MdmPasswordPolicyStorage(SettingsStorage settingsStorage, PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy read() {
        // The cast depends on the base read returning the MdmPasswordPolicy type that
        // createDefault here produces.
        final MdmPasswordPolicy passwordPolicy = (MdmPasswordPolicy) super.read();
        // A missing key gives 0, which means no special characters are required and
        // hasSpecialChars returns false.
        int minimumNonAlphanumericNumber = readIntValueOrDefault(MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY, 0);
        passwordPolicy.setMinimumNonAlphanumericNumber(minimumNonAlphanumericNumber);

        // This must come after the minimum is set, because hasSpecialChars reads that value when
        // the quality manager adjusts the quality.
        PasswordQuality newQuality = getPasswordQualityManager().adjustPasswordQuality(
                passwordPolicy.getPasswordQuality(), passwordPolicy.hasSpecialChars());
        passwordPolicy.setPasswordQuality(newQuality);

        // The stored age is read as an int and widened to the long field; a missing key gives 0.
        int maximumPasswordAge = readIntValueOrDefault(MAXIMUM_PASSWORD_AGE_KEY, 0);
        passwordPolicy.setMaximumPasswordAge(maximumPasswordAge);

        int uniquePasswordsBeforeReuse = readIntValueOrDefault(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0);
        passwordPolicy.setUniquePasswordsBeforeReuse(uniquePasswordsBeforeReuse);

        return passwordPolicy;
    }

    @Override
    public PasswordPolicy createDefault() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
