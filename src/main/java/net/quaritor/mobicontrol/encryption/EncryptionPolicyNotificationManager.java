package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Keeps one ENCRYPTION pending action for each storage whose encryption the user still has to
 * change. Acting on it opens the storage encryption prompt.
 */
public class EncryptionPolicyNotificationManager extends BaseNotificationManager {
    static final String PENDING_ENCRYPTION = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION";
    static final String IS_ENCRYPT = "isEncrypt";
    static final String IS_INTERNAL_STORAGE = "isInternalStorage";

    @Inject
    public EncryptionPolicyNotificationManager(final Context context, final Logger logger, final PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    public void addNotification(final boolean isEncrypt, final boolean isInternalStorage) {
        getLogger().debug("[EncryptionPolicyNotificationManager][addNotification] encrypt: %s, internal: %s", isEncrypt, isInternalStorage);
        final Bundle bundle = new Bundle();
        bundle.putBoolean(IS_ENCRYPT, isEncrypt);
        bundle.putBoolean(IS_INTERNAL_STORAGE, isInternalStorage);
        final int description = isInternalStorage
                ? R.string.str_pending_encryption_policy_internal_descr
                : R.string.str_pending_encryption_policy_external_descr;
        final PendingAction pendingAction = new PendingAction(PendingActionType.ENCRYPTION,
                getContext().getString(R.string.str_pending_encryption_policy), getContext().getString(description),
                new Message(PENDING_ENCRYPTION, "apply", bundle));
        pendingAction.setId(getId(isInternalStorage));
        getPendingActionManager().deleteById(getId(isInternalStorage));
        getPendingActionManager().add(pendingAction);
    }

    public void removeNotification(final boolean isInternalStorage) {
        getPendingActionManager().deleteById(getId(isInternalStorage));
    }

    private static String getId(final boolean isInternalStorage) {
        return isInternalStorage ? "encryption.internal" : "encryption.external";
    }
}
