/*
 * Password policy storage for generic devices; it uses the base storage behaviour and changes only
 * the default policy.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;

public class GenericPasswordPolicyStorage extends BasePasswordPolicyStorage {

    @Inject
    public GenericPasswordPolicyStorage(SettingsStorage settingsStorage, PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy createDefault() {
        // The default policy has unspecified quality, so it sets no quality requirement until
        // stored settings say otherwise.
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
