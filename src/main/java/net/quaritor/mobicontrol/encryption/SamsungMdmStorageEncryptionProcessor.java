package net.quaritor.mobicontrol.encryption;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Storage encryption through the security policy of Samsung's enterprise SDK, which encrypts the
 * internal and the external storage.
 */
public class SamsungMdmStorageEncryptionProcessor extends BaseStorageEncryptionProcessor {
    private final SecurityPolicy securityPolicy;

    @Inject
    public SamsungMdmStorageEncryptionProcessor(final AdminContext adminContext, final Context context, final SettingsStorage settingsStorage,
            final EncryptionPolicyNotificationManager notificationManager, final MessageBus messageBus, final Logger logger,
            final EnterpriseDeviceManager enterpriseDeviceManager) {
        super(adminContext, context, settingsStorage, notificationManager, messageBus, logger);
        this.securityPolicy = enterpriseDeviceManager.getSecurityPolicy();
    }

    @Override
    protected boolean isStorageSupported(final boolean isInternalStorage) {
        return true;
    }

    @Override
    protected boolean isStorageEncrypted(final boolean isInternalStorage) {
        return isInternalStorage ? securityPolicy.isInternalStorageEncrypted() : securityPolicy.isExternalStorageEncrypted();
    }

    @Override
    protected void setStorageEncryption(final boolean isInternalStorage, final boolean isEncrypt) {
        if (isInternalStorage) {
            securityPolicy.setInternalStorageEncryption(isEncrypt);
        } else {
            securityPolicy.setExternalStorageEncryption(isEncrypt);
        }
    }
}
