package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Reads the password expiration time that DevicePolicyManager keeps for the agent's admin (API 11
 * and above). An expiration time of 0 means the password never expires.
 */
public class Plus30PasswordExpirationManager implements PasswordExpirationManager {
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    private static final long NO_EXPIRATION = 0L;

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public Plus30PasswordExpirationManager(final DevicePolicyManager devicePolicyManager, @Admin final ComponentName admin) {
        Assert.notNull(devicePolicyManager, "devicePolicyManager parameter can't be null.");
        Assert.notNull(admin, "admin parameter can't be null.");
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
    }

    @Override
    public boolean isPasswordExpired() {
        final long expiration = devicePolicyManager.getPasswordExpiration(admin);
        return expiration != NO_EXPIRATION && expiration <= System.currentTimeMillis();
    }

    @Override
    public boolean isPasswordExpiring(final int days) {
        final long expiration = devicePolicyManager.getPasswordExpiration(admin);
        final long now = System.currentTimeMillis();
        return expiration != NO_EXPIRATION && expiration > now && expiration - now <= days * ONE_DAY;
    }

    @Override
    public int daysToExpire() {
        final long expiration = devicePolicyManager.getPasswordExpiration(admin);
        if (expiration == NO_EXPIRATION) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.max(0L, (expiration - System.currentTimeMillis()) / ONE_DAY);
    }
}
