/*
 * Runs call filtering for the device. It holds the current CallPolicy and a CallPolicyChecker, and
 * reads the telephony call state. Callers ask shouldRejectIncomingCall or shouldAbortOutgoingCall,
 * end a call through handleCallBlocking, and report it through logAndNotify. Filtering in a
 * direction is active only while that direction's number list is non-empty. updatePolicy swaps the
 * whole policy object, and the volatile fields let other threads see the new one.
 */
package net.quaritor.mobicontrol.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Permissions({
        @Permission(target = AudioManager.class, id = Manifest.permission.MODIFY_AUDIO_SETTINGS),
        @Permission(target = ITelephony.class, id = Manifest.permission.MODIFY_PHONE_STATE),
        @Permission(target = TelephonyManager.class, id = Manifest.permission.READ_PHONE_STATE)
})
public class CallPolicyManager {
    private static final String TAG = "CallPolicyManager";

    // Volatile because policyChecker and the policy are read by call-handling code that can run on
    // threads other than the one that set them.
    private volatile CallPolicyChecker policyChecker;

    private final CallPolicyNotifier notifier;
    private final Logger logger;
    private final Context context;
    private final Handler handler;

    // Starts empty, so no filtering happens until updatePolicy supplies a policy.
    private volatile CallPolicy callPolicy = CallPolicy.empty();

    private TelephonyManager telephonyManager;
    private ITelephony telephonyService;

    @Inject
    CallPolicyManager(
            @NotNull final Context context,
            @NotNull final Logger logger,
            @NotNull final Handler handler,
            @NotNull final CallPolicyNotifier notifier
    ) {
        this.logger = logger;
        this.context = context;
        this.notifier = notifier;
        this.handler = handler;

        policyChecker = new CallPolicyChecker(logger);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        telephonyService = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
    }

    @VisibleForTesting
    CallPolicyManager(final CallPolicy callPolicy) {
        this.logger = null;
        this.context = null;
        this.notifier = null;
        this.handler = null;
        this.policyChecker = null;

        this.callPolicy = callPolicy;
    }

    protected boolean isTelephonySupported() {
        // Checking telephonyManager first short-circuits before context is touched. It also covers
        // devices without a telephony service.
        return telephonyManager != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Context getContext() {
        return context;
    }

    public String fixIncomingNumber(@Nullable final String number) {
        // Null or empty caller IDs become "<unknown>", so they match the placeholder entries in
        // CallPolicy.
        return TextUtils.isEmpty(number) ? CallPolicy.UNKNOWN.get(0) : number;
    }

    public void updatePolicy(final CallPolicy callPolicy) {
        this.callPolicy = callPolicy;
    }

    // Incoming filtering needs a ringing state and outgoing filtering needs off-hook. An empty
    // list turns its direction off even in white-list mode.
    private boolean shouldFilterCall(int callState) {
        return isIncomingCallFilterSetup() && callState == TelephonyManager.CALL_STATE_RINGING
                || isOutgoingCallFilterSetup() && callState == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    protected boolean isOutgoingCallFilterSetup() {
        return !callPolicy.isOutgoingNumberEmpty();
    }

    protected boolean isIncomingCallFilterSetup() {
        return !callPolicy.isIncomingNumberEmpty();
    }

    protected boolean shouldAbortOutgoingCall(@NotNull final String outgoingNumber) {
        // Passing OFF_HOOK reduces the filter test to "the outgoing list is non-empty".
        return shouldFilterCall(TelephonyManager.CALL_STATE_OFFHOOK)
                && policyChecker != null && !policyChecker.isCallAllowed(callPolicy, outgoingNumber, false);
    }

    protected boolean shouldRejectIncomingCall(@Nullable final String incomingNumber) {
        // Uses the live call state, so incoming filtering applies only while the phone is ringing.
        return shouldFilterCall(telephonyManager.getCallState())
                && policyChecker != null && !policyChecker.isCallAllowed(callPolicy, incomingNumber, true);
    }

    protected boolean handleCallBlocking(final String number, final boolean isIncoming) {
        // Requires the full constructor. The test constructor leaves policyChecker null.
        Assert.notNull(policyChecker, "policyChecker should not be null");

        if (!policyChecker.isCallAllowed(callPolicy, number, isIncoming)) {
            try {
                // endCall returning false, or throwing a SecurityException (logged), both make
                // this method return false, as if the call was not blocked.
                if (context.getSystemService(TelecomManager.class).endCall()) {
                    logger.info("[%s][handleCallBlocking] Call with %s terminated!", TAG, number);
                    return true;
                }
            } catch (final SecurityException e) {
                logger.error(e.getMessage());
            }
        }
        return false;
    }

    protected void logAndNotify(final String number, final boolean incoming) {
        logger.info("[%s] Security policies restrict %s call, number: %s", TAG, incoming ? "incoming" : "outgoing", number);
        // Notification is posted to the injected handler, so the Toast it may show runs on that
        // handler's thread. callPolicy is read when the Runnable runs, so a policy updated in
        // between is the one used.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifier.notify(incoming, number, callPolicy);
            }
        });
    }
}
