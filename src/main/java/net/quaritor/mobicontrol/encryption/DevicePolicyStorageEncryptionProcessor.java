package net.quaritor.mobicontrol.encryption;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Storage encryption through the device admin: Android encrypts the internal storage only.
 */
public class DevicePolicyStorageEncryptionProcessor extends BaseStorageEncryptionProcessor {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public DevicePolicyStorageEncryptionProcessor(final AdminContext adminContext, final Context context, final SettingsStorage settingsStorage,
            final EncryptionPolicyNotificationManager notificationManager, final MessageBus messageBus, final Logger logger,
            final DevicePolicyManager devicePolicyManager, @Admin final ComponentName admin) {
        super(adminContext, context, settingsStorage, notificationManager, messageBus, logger);
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
    }

    @Override
    protected boolean isStorageSupported(final boolean isInternalStorage) {
        return isInternalStorage && devicePolicyManager.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    @Override
    protected boolean isStorageEncrypted(final boolean isInternalStorage) {
        final int status = devicePolicyManager.getStorageEncryptionStatus();
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
    }

    /**
     * Sets the admin's encryption request; encrypting a storage that is not encrypted yet opens
     * Android's encryption screen.
     */
    @Override
    protected void setStorageEncryption(final boolean isInternalStorage, final boolean isEncrypt) {
        devicePolicyManager.setStorageEncryption(admin, isEncrypt);
        if (isEncrypt && devicePolicyManager.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE) {
            final Intent intent = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
