package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;

/**
 * Applies the password quality, length, wipe threshold and lock timeout that every Android device
 * admin can set.
 */
public class GenericPasswordPolicyManager extends BasePasswordPolicyManager {

    @Inject
    public GenericPasswordPolicyManager(Context context, DevicePolicyManager devicePolicyManager,
                                        @Admin ComponentName admin, AdminContext adminContext,
                                        PasswordQualityManager passwordQualityManager,
                                        LocalBroadcastManager localBroadcastManager) {
        super(context, devicePolicyManager, admin, adminContext, passwordQualityManager, localBroadcastManager);
    }

    @Override
    protected PasswordPolicy createDefaultPolicy() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
