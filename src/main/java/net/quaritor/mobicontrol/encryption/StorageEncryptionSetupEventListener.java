package net.quaritor.mobicontrol.encryption;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.BasePolicySetupEventListener;
import net.quaritor.mobicontrol.ui.StorageEncryptionDialogActivity;

/**
 * Opens the storage encryption prompt when the ENCRYPTION pending action is acted on.
 */
@SubscribeTo(destinations = EncryptionPolicyNotificationManager.PENDING_ENCRYPTION)
public class StorageEncryptionSetupEventListener extends BasePolicySetupEventListener {

    @Inject
    public StorageEncryptionSetupEventListener(final Context context, final Logger logger, final ModalActivityManager modalActivityManager) {
        super(context, logger, modalActivityManager);
    }

    @Override
    public void receive(final Message message) {
        super.receive(message);
        getModalActivityManager().startModalActivity(getContext(),
                createIntent(StorageEncryptionDialogActivity.class, message.getExtraData()));
    }
}
