package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.FeatureSection;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Applies the storage encryption policy, section "Encryption" keys "cmd_internal" and
 * "cmd_external" ({@link StorageEncryptionAction}). A storage whose encryption differs from what the
 * policy asks gets an ENCRYPTION pending action; the user starts the change from the prompt it
 * opens. Subclasses encrypt and decrypt through the device's API.
 */
public abstract class BaseStorageEncryptionProcessor extends BaseNotifiableFeatureProcessor {
    /**
     * Battery percentage below which encryption is not started.
     */
    private static final int MIN_BATTERY_LEVEL = 80;
    private static final StorageKey CMD_INTERNAL = StorageKey.forSectionAndKey(FeatureSection.ENCRYPTION.getName(), "cmd_internal");
    private static final StorageKey CMD_EXTERNAL = StorageKey.forSectionAndKey(FeatureSection.ENCRYPTION.getName(), "cmd_external");

    private final Context context;
    private final SettingsStorage settingsStorage;
    private final EncryptionPolicyNotificationManager notificationManager;
    private final MessageBus messageBus;
    private final Logger logger;

    protected BaseStorageEncryptionProcessor(final AdminContext adminContext, final Context context, final SettingsStorage settingsStorage,
            final EncryptionPolicyNotificationManager notificationManager, final MessageBus messageBus, final Logger logger) {
        super(adminContext);
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(notificationManager, "notificationManager parameter can't be null.");
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        this.context = context;
        this.settingsStorage = settingsStorage;
        this.notificationManager = notificationManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    protected abstract boolean isStorageSupported(boolean isInternalStorage);

    protected abstract boolean isStorageEncrypted(boolean isInternalStorage);

    protected abstract void setStorageEncryption(boolean isInternalStorage, boolean isEncrypt);

    @Override
    protected void doApply() {
        applyAction(true, readAction(CMD_INTERNAL));
        applyAction(false, readAction(CMD_EXTERNAL));
    }

    @Override
    protected void doWipe() {
        notificationManager.removeNotification(true);
        notificationManager.removeNotification(false);
    }

    /**
     * Whether the battery is charged enough to encrypt; unknown charge counts as not enough.
     */
    public boolean isBatteryStatusSufficient() {
        final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level >= 0 && scale > 0 && level * 100 / scale >= MIN_BATTERY_LEVEL;
    }

    public void preProcessInternalStorage(final boolean isEncrypt) {
        logger.debug("[%s][preProcessInternalStorage] encrypt: %s", getClass().getSimpleName(), isEncrypt);
    }

    public void preProcessExternalStorage(final boolean isEncrypt) {
        logger.debug("[%s][preProcessExternalStorage] encrypt: %s", getClass().getSimpleName(), isEncrypt);
    }

    public void doEncryptionCommon(final boolean isEncrypt, final boolean isInternalStorage) {
        logger.info("[%s][doEncryptionCommon] encrypt: %s, internal: %s", getClass().getSimpleName(), isEncrypt, isInternalStorage);
        setStorageEncryption(isInternalStorage, isEncrypt);
    }

    public void postProcessInternalStorage(final boolean isEncrypt) {
        notificationManager.removeNotification(true);
    }

    public void postProcessExternalStorage(final boolean isEncrypt) {
        notificationManager.removeNotification(false);
    }

    protected Context getContext() {
        return context;
    }

    private StorageEncryptionAction readAction(final StorageKey key) {
        return settingsStorage.getValue(key).getStorageValueSerializable(StorageEncryptionAction.class).or(StorageEncryptionAction.NONE);
    }

    private void applyAction(final boolean isInternalStorage, final StorageEncryptionAction action) {
        logger.debug("[%s][applyAction] internal: %s, action: %s", getClass().getSimpleName(), isInternalStorage, action);
        if (action == StorageEncryptionAction.NONE) {
            notificationManager.removeNotification(isInternalStorage);
        } else if (!isStorageSupported(isInternalStorage)) {
            notificationManager.removeNotification(isInternalStorage);
            final int reason = isInternalStorage
                    ? R.string.encryption_internal_storage_not_supported
                    : R.string.encryption_external_storage_not_supported;
            logger.warn("[%s][applyAction] %s", getClass().getSimpleName(), context.getString(reason));
            messageBus.sendMessageSilently(DsMessages.forEventLogMessage(context.getString(reason), McEvent.DEVICE_ERROR));
        } else {
            final boolean isEncrypt = action == StorageEncryptionAction.ENCRYPT;
            if (isStorageEncrypted(isInternalStorage) == isEncrypt) {
                notificationManager.removeNotification(isInternalStorage);
            } else {
                notificationManager.addNotification(isEncrypt, isInternalStorage);
            }
        }
    }
}
