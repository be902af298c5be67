package net.quaritor.mobicontrol.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.PasswordPolicyNotificationManager;

/**
 * Checks again whether the password meets the policy once the password or the policy changed.
 */
public class PasswordOrPolicyChangedReceiver extends BroadcastReceiver {
    @Inject
    private PasswordPolicyNotificationManager passwordPolicyNotificationManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (passwordPolicyNotificationManager == null) {
            BaseApplication.getInjector().injectMembers(this);
        }
        passwordPolicyNotificationManager.checkPolicyCompliance();
    }
}
