/*
 * Shows the confirmation dialog for encrypting or decrypting storage and runs the work when the
 * user confirms. Both the text and the action depend on two boolean extras of the launching
 * intent, "isEncrypt" and "isInternalStorage". On OK, the processor's pre-processing, common step
 * and post-processing run in that order, and then the activity finishes.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.encryption.BaseStorageEncryptionProcessor;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A class is responsible for displaying message box to the user for storage
 * encrypt/decrypt user prompt.
 */
public class StorageEncryptionDialogActivity extends PolicyDialogActivity {
	@Inject
	private MessageBus	messageBus;

	@Inject
	private BaseStorageEncryptionProcessor	storageEncryptionProcessor;
	
	@Override
	protected void setTextMessages(MessageBoxDialog msg) {
		boolean isEncrypt = getIntent().getExtras().getBoolean("isEncrypt");
		
		// For encryption, an insufficient battery swaps the body text for the battery warning
		// while the title still says encrypt; the warning is formatted with the storage name as
		// well.
		boolean isBatterySufficient = storageEncryptionProcessor.isBatteryStatusSufficient();
		getLogger().debug("[%s][setTextMessages] isEncrypt=%s, isBatterySufficient=%s", 
				getClass().getSimpleName(), isEncrypt, isBatterySufficient);
		
		//Title
		if (isEncrypt) {
			msg.setTitle(getString(R.string.title_encrypt));
			
			if (isBatterySufficient){
				msg.setMessage(getMessage(getString(R.string.content_encrypt)));
			}else{
				msg.setMessage(getMessage(getString(R.string.verify_battery)));
			}
			
		} else {
			msg.setTitle(getString(R.string.title_decrypt));
			// The decryption text is used as it is, without the storage name.
			msg.setMessage(getString(R.string.content_decrypt));
		}
	}

	/**
	 * Fills the single format argument with the internal or external storage label, chosen by the
	 * "isInternalStorage" extra.
	 */
	private String getMessage(String unFormattedString) {
		boolean isEncryptInternalStorage = getIntent().getExtras().getBoolean
				("isInternalStorage");

		if (isEncryptInternalStorage) {
			return String.format(unFormattedString, getString(R.string.system_storage));
		} else {
			return String.format(unFormattedString, getString(R.string.external_storage));
		}
	}

	@Override
	protected void onMessageBoxClosing() {
		Bundle extras = getIntent().getExtras();
		Assert.notNull(extras, "extras parameter can't be null.");
		boolean isEncrypt = extras.getBoolean("isEncrypt");
		boolean isInternalStorage = extras.getBoolean("isInternalStorage");

		getLogger().debug("[%s] Got request for %s storage %s", getClass().getSimpleName(),
				isInternalStorage ? "internal" : "external", isEncrypt ? "encryption" : "decryption");

		// A failure in pre-processing or the common step skips the rest of this block; it is
		// logged and sent to the event log as a device error, and no message is shown to the user.
		try {
			// Do any required tasks before encrypting/decrypting
			if (isInternalStorage) {
				storageEncryptionProcessor.preProcessInternalStorage(isEncrypt);
			} else {
				storageEncryptionProcessor.preProcessExternalStorage(isEncrypt);
			}

			storageEncryptionProcessor.doEncryptionCommon(isEncrypt, isInternalStorage);
		} catch (Exception ex) {
			getLogger().error("Error processing encryption/decryption, err=%s", ex);

			// Report the failure to the event log
			messageBus.sendMessageSilently(DsMessages.forEventLogMessage("Error processing last encryption/decryption",
					McEvent.DEVICE_ERROR));
		}

		// Do any required tasks after encrypting/decrypting the storage
		if (isInternalStorage) {
			// Post-processing runs whether or not the try block failed.
			storageEncryptionProcessor.postProcessInternalStorage(isEncrypt);
		} else {
			storageEncryptionProcessor.postProcessExternalStorage(isEncrypt);
		}
	}

	@Override
	protected void setMessageBoxHandler(MessageBoxDialog msg) {
		msg.setOkButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the work in the click handler, then closes the activity.
				onMessageBoxClosing();
				finish();
			}
		});

		msg.setOnCancelListener(new InternalOnCancelListener());
	}

	@Override
	protected boolean doFinishOnPause() {
		return true;
	}

}
