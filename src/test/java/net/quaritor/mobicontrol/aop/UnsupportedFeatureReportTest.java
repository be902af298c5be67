package net.quaritor.mobicontrol.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.backup.IBackupManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.email.EmailAccountIdMappingStorage;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.ApplyFeatureControlHandler;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class UnsupportedFeatureReportTest {
    @After
    public void tearDown() {
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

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

    @Test
    public void onTheSghI717TheExchangeSectionIsAppliedUnreported() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        final AgentConfigurationManager configuration = TestInjector.create().getInstance(AgentConfigurationManager.class);
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SAMSUNG-SGH-I717");
        EnterpriseDeviceManager.setEnterpriseSdkVersion("ENTERPRISE_SDK_VERSION_2_1");
        final EnterpriseDeviceManager enterpriseManager = new EnterpriseDeviceManager(application);
        shadowOf(application).setSystemService("enterprise_policy", enterpriseManager);
        TestInjector.signWithPlatformKey();
        configuration.enforceMdm(new ApiConfiguration(Vendor.SAMSUNG, Mdm.SAMSUNG_MDM21, 15, true, null));
        final Injector agent = TestInjector.restart();
        final SettingsStorage settings = agent.getInstance(SettingsStorage.class);
        assertFalse(settings instanceof TrackingDeviceStorage);
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "Id"), StorageValue.fromString("eas-1"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "Server"), StorageValue.fromString("mail.example.com"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "EmailAddress"), StorageValue.fromString("ann@example.com"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "SyncCalendar"), StorageValue.fromString("1"));
        final List<Message> eventLog = new ArrayList<>();
        agent.getInstance(MessageBus.class).registerListener(DsMessages.EVENT_LOG_DESTINATION, eventLog::add);
        final ScriptCommand apply = agent.getInstance(Key.get(new TypeLiteral<Map<String, ScriptCommand>>() {
        })).get(ApplyCommand.NAME);

        assertEquals(CommandResult.OK, apply.execute(new String[]{"exchange"}));
        final String nativeId = agent.getInstance(EmailAccountIdMappingStorage.class).getAccountMapping("eas-1").getNativeId();
        assertEquals("ann@example.com", enterpriseManager.getExchangeAccountPolicy().getAccountEmailAddress(Long.parseLong(nativeId)));
        assertEquals(0, eventLog.size());
    }
}
