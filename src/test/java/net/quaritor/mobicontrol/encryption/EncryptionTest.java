package net.quaritor.mobicontrol.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.StorageEncryptionDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The server asks for the device storage to be encrypted: "apply encryption" adds the encryption
 * pending action, which opens the encryption prompt; confirming it has the device admin encrypt
 * the storage and clears the pending action. A storage the device cannot encrypt is reported to the
 * server instead.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void requestedEncryptionIsConfirmedAndStarted() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ComponentName admin = new ComponentName(context, DeviceAdminProxy.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        shadowOf(devicePolicyManager).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        final Injector injector = TestInjector.create();
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.fromString("Encryption.cmd_internal"),
                StorageValue.fromStorageValueSerializable(StorageEncryptionAction.ENCRYPT));
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);

        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        assertEquals(CommandResult.OK, executor.executeLine("apply encryption"));

        assertEquals(1, pendingActions.getPendingActionsByType(PendingActionType.ENCRYPTION).size());
        Intent prompt = null;
        for (int i = 0; i < 50 && prompt == null; i++) {
            Thread.sleep(100);
            prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(StorageEncryptionDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("isEncrypt", false));
        assertTrue(prompt.getBooleanExtra("isInternalStorage", false));

        Robolectric.buildActivity(StorageEncryptionDialogActivity.class, prompt).setup();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnMsgBoxOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(devicePolicyManager.getStorageEncryption(admin));
        assertEquals(DevicePolicyManager.ACTION_START_ENCRYPTION,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(pendingActions.getPendingActionsByType(PendingActionType.ENCRYPTION).isEmpty());
    }

    @Test
    public void storageTheDeviceCannotEncryptIsReportedToTheServer() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, DeviceAdminProxy.class));
        final Injector injector = TestInjector.create();
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.fromString("Encryption.cmd_external"),
                StorageValue.fromStorageValueSerializable(StorageEncryptionAction.ENCRYPT));
        final List<Message> eventLog = new ArrayList<>();
        injector.getInstance(MessageBus.class).registerListener(DsMessages.EVENT_LOG_DESTINATION, eventLog::add);

        final ScriptFileExecutor executor = injector.getInstance(Key.get(ScriptFileExecutor.class, ScriptFile.class));
        assertEquals(CommandResult.OK, executor.executeLine("apply encryption"));

        assertTrue(injector.getInstance(PendingActionManager.class).getPendingActionsByType(PendingActionType.ENCRYPTION).isEmpty());
        assertEquals(1, eventLog.size());
        assertEquals(context.getString(R.string.encryption_external_storage_not_supported),
                eventLog.get(0).getExtraData().getString(DsMessages.TEXT));
    }

}
