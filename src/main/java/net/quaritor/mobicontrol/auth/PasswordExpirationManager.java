package net.quaritor.mobicontrol.auth;

/**
 * Tells whether the device password has expired or expires soon.
 */
public interface PasswordExpirationManager {
    boolean isPasswordExpired();

    boolean isPasswordExpiring(int days);

    int daysToExpire();
}
