/*
 * Adds a minimum symbol count, a password history length and a password expiration to the base
 * manager's policy handling, all kept in MdmPasswordPolicy. Expiration is held in days in the
 * policy and in milliseconds in DevicePolicyManager.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;

public class EnterpriseMdmPolicyManager extends BasePasswordPolicyManager {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms in one day.
     */
    private static final long PASSWORD_AGE_MULTIPLIER = 86400000L;

    @Inject
    public EnterpriseMdmPolicyManager(Context context, DevicePolicyManager devicePolicyManager,
                                      @Admin ComponentName admin, AdminContext adminContext,
                                      PasswordQualityManager passwordQualityManager,
                                      LocalBroadcastManager localBroadcastManager) {
        super(context, devicePolicyManager, admin, adminContext, passwordQualityManager, localBroadcastManager);
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // The cast holds because the base getActivePolicy starts from createDefaultPolicy, which
        // returns an MdmPasswordPolicy.
        MdmPasswordPolicy passwordPolicy = (MdmPasswordPolicy) super.getActivePolicy();

        DevicePolicyManager dpm = getDevicePolicyManager();

        passwordPolicy.setMinimumNonAlphanumericNumber(dpm.getPasswordMinimumSymbols(getAdmin()));

        // Integer division truncates: a 129,600,000 ms (36 hour) timeout becomes 1 day, and 0
        // stays 0.
        passwordPolicy.setMaximumPasswordAge((int) (dpm.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER));
        passwordPolicy.setUniquePasswordsBeforeReuse(dpm.getPasswordHistoryLength(getAdmin()));

        return passwordPolicy;
    }

    @Override
    protected void doApplyPolicy(PasswordPolicy policy) {
        super.doApplyPolicy(policy);

        // Any policy that is not an MdmPasswordPolicy throws ClassCastException here, after the
        // base fields have already been written.
        MdmPasswordPolicy passwordPolicy = (MdmPasswordPolicy) policy;
        getDevicePolicyManager().setPasswordMinimumSymbols(getAdmin(), passwordPolicy.getMinimumNonAlphanumericNumber());
        getDevicePolicyManager().setPasswordHistoryLength(getAdmin(), passwordPolicy.getUniquePasswordsBeforeReuse());

        long currentPasswordAge = getDevicePolicyManager().getPasswordExpirationTimeout(getAdmin());
        // The long multiplier makes this long arithmetic: 90 days gives 7,776,000,000 ms, which is
        // beyond int range.
        long newPasswordAge = passwordPolicy.getMaximumPasswordAge() * PASSWORD_AGE_MULTIPLIER;
        // The timeout is only written when it differs from the current one, so an unchanged age
        // makes no expiration call.
        if(currentPasswordAge != newPasswordAge) {
            getDevicePolicyManager().setPasswordExpirationTimeout(getAdmin(), newPasswordAge);
        }
    }

    @Override
    protected MdmPasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

    @Override
    protected DevicePolicyManager getDevicePolicyManager() {
        return super.getDevicePolicyManager();
    }

}
