package net.quaritor.mobicontrol.cert;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Asks the user to set the password the credential storage needs, or, when it has one, to unlock it.
 * Acting on it sends the request for the credential storage password.
 */
public class CredentialStoragePasswordPendingAction extends PendingAction {
    public static final String REQUEST_PASSWORD = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword";

    public CredentialStoragePasswordPendingAction(final Context context, final boolean unlock) {
        super(PendingActionType.CREDENTIAL_STORAGE_UNLOCK,
                context.getString(R.string.pending_credential_storage_password_title),
                context.getString(unlock ? R.string.pending_credential_storage_unlock_details
                        : R.string.pending_credential_storage_password_details),
                Message.forDestination(REQUEST_PASSWORD));
    }
}
