/*
 * Checked exception that wraps the underlying cause of a failed policy operation.
 */
package net.quaritor.mobicontrol.auth;

public class PasswordPolicyException extends Exception {
    public PasswordPolicyException(final Throwable throwable) {
        super(throwable);
    }
}
