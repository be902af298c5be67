/*
 * Opens the password policy dialog in response to pending PASSWORD messages, such as the one
 * PasswordPolicyNotificationManager attaches to its pending action. The dialog is started as a
 * modal activity carrying the message's extras, and only when the stored policy's quality is not
 * UNSPECIFIED.
 */
package net.quaritor.mobicontrol.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.BasePolicySetupEventListener;
import net.quaritor.mobicontrol.ui.PasswordPolicyDialogActivity;

@SubscribeTo(destinations = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD")
public class PasswordPolicySetupEventListener extends BasePolicySetupEventListener {

    private final PasswordPolicyStorage storage;
    private final PasswordPolicyManager passwordPolicyManager;

    @Inject
    public PasswordPolicySetupEventListener(final Context context, final PasswordPolicyStorage storage, final Logger logger,
            final ModalActivityManager modalActivityManager, final PasswordPolicyManager passwordPolicyManager) {
        super(context, logger, modalActivityManager);

        this.storage = storage;
        this.passwordPolicyManager = passwordPolicyManager;
    }

    @Override
    public void receive(final Message message) {
        super.receive(message);
        // A missing status defaults to RESULT_CANCELED, so it is handled like the status
        // PasswordPolicyNotificationManager sets.
        final int passwordStatus = message.getExtraData().getInt("password_status",
                Activity.RESULT_CANCELED);

        final Intent dataBundleIntent = createIntent(PasswordPolicyDialogActivity.class, message.getExtraData());

        PasswordPolicy policy = storage.read();
        // Compared by reference, so only the shared UNSPECIFIED instance suppresses the dialog.
        if (policy.getPasswordQuality() != DefaultPasswordQuality.UNSPECIFIED) {
            // Any status other than RESULT_CANCELED opens the dialog unconditionally; a cancelled
            // status opens it only while the current password is insufficient.
            if (passwordStatus != Activity.RESULT_CANCELED || !passwordPolicyManager.isActivePasswordSufficient()) {
                getModalActivityManager().startModalActivity(getContext(), dataBundleIntent);
            }
        }
    }
}
