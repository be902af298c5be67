package net.quaritor.mobicontrol.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.backup.IBackupManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.inject.Injector;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.ApplyFeatureControlHandler;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class UnsupportedFeatureReportTest {
    @Test
    public void unknownDeviceFeatureKeyIsReportedAsNotSupported() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService("backup", IBackupManager.class, (IBackupManager) Proxy.newProxyInstance(
                IBackupManager.class.getClassLoader(), new Class<?>[]{IBackupManager.class}, (proxy, method, args) -> null));
        final Injector agent = TestInjector.restartSignedGenericAgent();
        final SettingsStorage settings = agent.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey(BooleanBaseFeature.SECTION, "DisableBluetooth"), StorageValue.fromBoolean(true));
        settings.setValue(StorageKey.forSectionAndKey(BooleanBaseFeature.SECTION, "DisableTeleporter"), StorageValue.fromBoolean(true));
        BluetoothAdapter.getDefaultAdapter().enable();
        final List<Message> eventLog = new ArrayList<>();
        agent.getInstance(MessageBus.class).registerListener(DsMessages.EVENT_LOG_DESTINATION, eventLog::add);

        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, DeviceAdminProxy.class));
        agent.getInstance(AdminContext.class).activateAdmin();
        final ApplyFeatureControlHandler apply = agent.getInstance(ApplyFeatureControlHandler.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CommandResult.OK, apply.execute(new String[0]));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, eventLog.size());
        assertEquals("Device feature DisableTeleporter is not supported on this device",
                eventLog.get(0).getExtraData().getString(DsMessages.TEXT));
        assertEquals(McEvent.FEATURE_NOT_SUPPORTED.name(), eventLog.get(0).getExtraData().getString(DsMessages.EVENT));
    }
}
