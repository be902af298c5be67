package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.inject.Injector;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device admin as Android drives it, through the receiver the manifest names, and admin mode,
 * which opens only with the administrator password.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void adminModeOpensWithTheAdministratorPasswordOnly() throws Exception {
        final Injector injector = TestInjector.create();
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.fromString(AdminModeDirector.AUTH_ADMIN_PASSWORD),
                StorageValue.fromString(StringUtils.getSha1("open sesame")));
        final AdminModeDirector director = injector.getInstance(AdminModeDirector.class);
        final Activity parent = Robolectric.buildActivity(ParentActivity.class).setup().get();

        enterPassword(director, parent, "let me in");
        assertEquals(context.getString(R.string.lockdown_invalid_password), ShadowToast.getTextOfLatestToast());
        assertFalse(director.isAdminMode());

        enterPassword(director, parent, "open sesame");
        for (int i = 0; i < 50 && !director.isAdminMode(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(director.isAdminMode());
    }

    @Test
    public void adminDisabledAndEnabledThroughTheProxyReceiver() throws Exception {
        final Injector injector = TestInjector.create();
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);
        final CountDownLatch enabled = new CountDownLatch(1);
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.admin.onEnabled", message -> enabled.countDown());
        final DeviceAdminProxy receiver = new DeviceAdminProxy();

        receiver.onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));

        assertEquals(1, pendingActions.getPendingActionsByType(PendingActionType.DEVICE_ADMIN).size());
        Intent activation = null;
        for (int i = 0; i < 50 && activation == null; i++) {
            Thread.sleep(100);
            activation = shadowOf(context).getNextStartedActivity();
        }
        assertNotNull(activation);
        assertEquals(context.getPackageName() + ".DEVICE_ADMIN", activation.getAction());

        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(devicePolicyManager).setActiveAdmin(new ComponentName(context, DeviceAdminProxy.class));
        receiver.onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));

        assertTrue(enabled.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 50 && !pendingActions.getPendingActionsByType(PendingActionType.DEVICE_ADMIN).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(pendingActions.getPendingActionsByType(PendingActionType.DEVICE_ADMIN).isEmpty());
    }

    private static void enterPassword(final AdminModeDirector director, final Activity parent, final String password) {
        director.attemptAdminMode(parent);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A screen of the agent that opens admin mode; it shows the progress dialog that admin mode
     * asks for while the policies roll back.
     */
    public static class ParentActivity extends Activity {
        @Override
        protected Dialog onCreateDialog(final int id) {
            return new ProgressDialog(this);
        }
    }
}
