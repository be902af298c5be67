package net.quaritor.mobicontrol.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;

/**
 * Holds calls to the call policy: a ringing incoming call that the policy rejects is ended, and an
 * outgoing call that it forbids is cancelled before it is placed. Each blocked call is reported.
 */
public class CallStateReceiver extends BroadcastReceiver {
    @Inject
    private CallPolicyManager callPolicyManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The system creates the receiver, so its fields are filled from the agent's injector.
        if (callPolicyManager == null) {
            BaseApplication.getInjector().injectMembers(this);
        }

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (number != null && callPolicyManager.shouldAbortOutgoingCall(number)) {
                setResultData(null);
                callPolicyManager.logAndNotify(number, false);
            }
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            final String number = callPolicyManager.fixIncomingNumber(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            if (callPolicyManager.shouldRejectIncomingCall(number) && callPolicyManager.handleCallBlocking(number, true)) {
                callPolicyManager.logAndNotify(number, true);
            }
        }
    }
}
