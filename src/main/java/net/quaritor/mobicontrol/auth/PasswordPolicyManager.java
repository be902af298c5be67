/*
 * Applies and reads the device password policy, resets the password, and reports whether the
 * current password complies.
 */
package net.quaritor.mobicontrol.auth;

public interface PasswordPolicyManager {
    void applyPolicy(PasswordPolicy passwordPolicy) throws PasswordPolicyException;

    PasswordPolicy getActivePolicy();

    void resetPassword(String password) throws PasswordPolicyException;

    boolean isActivePasswordSufficient();
}
