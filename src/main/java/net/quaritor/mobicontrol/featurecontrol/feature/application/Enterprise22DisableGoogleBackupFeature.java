/*
 * Settings-backed feature that turns Google backup on or off. Setting the preference writes
 * Settings.Secure BACKUP_ENABLED as 1 or 0, then passes the same value to the backup manager
 * system service. Reading the preference consults only the secure setting, so the service's own
 * state is never read back. The backup manager binder is looked up when the instance is created,
 * and construction fails the assertion if that lookup yields null.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.backup.IBackupManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.feature.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature implementation for disabling Google backup.
 */
@Permissions({
        @Permission(id = "android.permission.WRITE_SECURE_SETTINGS", target = Settings.Secure.class),
        @Permission(id = "android.permission.BACKUP", target = IBackupManager.class)
})
public class Enterprise22DisableGoogleBackupFeature extends SettingsPreferenceBaseFeature {
    private static final String DISABLE_GOOGLE_BACKUP = "DisableGoogleBackup";
    private static final String TAG = Enterprise22DisableGoogleBackupFeature.class.getSimpleName();

    // Field initialisers run after the super call but before the rest of the constructor body, so
    // the null check below sees the result of this lookup.
    private final IBackupManager backupManager = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));

    /**
     * Feature constructor.
     *
     * @param context         {@link android.content.Context} instance.
     * @param settingsStorage {@link net.quaritor.mobicontrol.settings.SettingsStorage} instance.
     * @param toaster         {@link net.quaritor.mobicontrol.feature.FeatureToaster} instance.
     * @param logger          {@link net.quaritor.mobicontrol.logging.Logger} instance.
     */
    @Inject
    public Enterprise22DisableGoogleBackupFeature(final Context context, final SettingsStorage settingsStorage,
                                                  final FeatureToaster toaster, final Logger logger) {
        super(context, settingsStorage, DISABLE_GOOGLE_BACKUP, toaster, logger, true);

        Assert.notNull(backupManager, "backupManager parameter can't be null.");
    }

    @Override
    protected void setPreferenceEnabled(final Context context, final boolean enabled) {
        // The secure setting is written before the service call, and a RemoteException from that
        // call is only logged, so this method never reports that failure to its caller.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.BACKUP_ENABLED, enabled ? 1 : 0);
        getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
        setBackupEnabled(enabled);
    }

    @Override
    protected boolean isPreferenceEnabled(final Context context) {
        boolean result = true;
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BACKUP_ENABLED);
            // Any value above 0 counts as enabled, e.g. 1 gives true and 0 gives false; a missing
            // setting is caught below and also gives false.
            result = (enabled > 0);
        } catch (Settings.SettingNotFoundException e) {
            result = false;
            getLogger().error("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
        }
        return result;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_google_backup);
    }

    @Override
    public String getName() {
        return DISABLE_GOOGLE_BACKUP;
    }

    private void setBackupEnabled(final boolean enable) {
        try {
            backupManager.setBackupEnabled(enable);
        } catch (RemoteException e) {
            getLogger().error("[%s] Failed disabling backup, err=%s", TAG, e);
        }
    }
}
