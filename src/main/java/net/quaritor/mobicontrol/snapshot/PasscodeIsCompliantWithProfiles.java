package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Reports whether the device's password meets the password policy, as a boolean under
 * "PasscodeIsCompliantWithProfiles".
 */
public class PasscodeIsCompliantWithProfiles implements SnapshotItem {

    private static final String NAME = "PasscodeIsCompliantWithProfiles";

    private final PasswordPolicyManager passwordPolicyManager;

    @Inject
    public PasscodeIsCompliantWithProfiles(final PasswordPolicyManager passwordPolicyManager) {
        this.passwordPolicyManager = passwordPolicyManager;
    }

    @Override
    public void add(final KeyValueString items) throws SnapshotItemException {
        items.addBoolean(NAME, passwordPolicyManager.isActivePasswordSufficient());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
