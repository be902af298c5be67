package net.quaritor.mobicontrol.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.vpn.BaseVpnSettings;
import net.quaritor.mobicontrol.vpn.VpnPolicyDialogActivity;
import net.quaritor.mobicontrol.vpn.VpnSettingsReaderException;
import net.quaritor.mobicontrol.vpn.VpnSettingsStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The network policies the server stores in the settings: the Wi-Fi networks of the WiFi section
 * reach the device's Wi-Fi manager through the agent's Wi-Fi manager (listed networks are added, a
 * network dropped from the list is found by its SSID and deleted, "apply wifi" does both and
 * RemoveAll wipes the list), and a VPN profile of the VPN
 * section is refused until it names its server; "apply vpn" with an L2TP/IPSec profile asks for the
 * credential storage first.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPolicyTest {
    private DeploymentServerStandIn server;
    private CommunicationManager communicationManager;

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
    }

    @Test
    public void storedNetworksAreAddedAndADroppedOneIsDeleted() {
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("WiFi.SSID0"), StorageValue.fromString("Office"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode0"), StorageValue.fromInt(WiFiSecurity.WPA.getMode()));
        settings.setValue(StorageKey.fromString("WiFi.Password0"), StorageValue.fromString("secret-key"));
        settings.setValue(StorageKey.fromString("WiFi.SSID1"), StorageValue.fromString("Guest"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode1"), StorageValue.fromInt(WiFiSecurity.NONE.getMode()));

        final WifiSettingsStorage policy = injector.getInstance(WifiSettingsStorage.class);
        final WiFiManager agentWifi = injector.getInstance(WiFiManager.class);
        assertEquals(2, policy.size());
        for (int i = 0; i < policy.size(); i++) {
            agentWifi.addWifiAccessPoint(policy.get(i));
        }

        assertEquals(List.of("\"Office\"", "\"Guest\""), configuredSsids());
        assertTrue(agentWifi.getConfiguredWifiNetId("Guest") >= 0);

        agentWifi.deleteWifiAccessPoint("Guest");

        assertEquals(List.of("\"Office\""), configuredSsids());
    }

    @Test
    public void applyWifiFollowsTheStoredListAndRemoveAllWipesIt() {
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("WiFi.SSID0"), StorageValue.fromString("Office"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode0"), StorageValue.fromInt(WiFiSecurity.WPA.getMode()));
        settings.setValue(StorageKey.fromString("WiFi.Password0"), StorageValue.fromString("secret-key"));
        settings.setValue(StorageKey.fromString("WiFi.SSID1"), StorageValue.fromString("Guest"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode1"), StorageValue.fromInt(WiFiSecurity.NONE.getMode()));
        final ScriptCommand apply = applyCommand(injector);

        assertEquals(CommandResult.OK, apply.execute(new String[]{"wifi"}));
        assertEquals(List.of("\"Office\"", "\"Guest\""), configuredSsids());

        settings.setValue(StorageKey.fromString("WiFi.SSID1"), StorageValue.fromString("Lab"));
        assertEquals(CommandResult.OK, apply.execute(new String[]{"wifi"}));
        assertEquals(List.of("\"Office\"", "\"Lab\""), configuredSsids());

        settings.setValue(StorageKey.fromString("WiFi.RemoveAll"), StorageValue.fromBoolean(true));
        assertEquals(CommandResult.OK, apply.execute(new String[]{"wifi"}));
        assertEquals(List.of(), configuredSsids());
    }

    @Test
    public void applyWifiWithTheStoredListEmptiedRemovesThePreviouslyAppliedNetworks() {
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("WiFi.SSID0"), StorageValue.fromString("Guest"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode0"), StorageValue.fromInt(WiFiSecurity.NONE.getMode()));
        final ScriptCommand apply = applyCommand(injector);

        assertEquals(CommandResult.OK, apply.execute(new String[]{"wifi"}));
        assertEquals(List.of("\"Guest\""), configuredSsids());

        settings.deleteSection("WiFi");
        assertEquals(CommandResult.OK, apply.execute(new String[]{"wifi"}));
        assertEquals(List.of(), configuredSsids());
    }

    @Test
    public void applyWifiSkipsAStoredNetworkWithAnUnknownSecurityModeAndAddsTheOthers() {
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("WiFi.SSID0"), StorageValue.fromString("Legacy"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode0"), StorageValue.fromInt(99));
        settings.setValue(StorageKey.fromString("WiFi.SSID1"), StorageValue.fromString("Guest"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode1"), StorageValue.fromInt(WiFiSecurity.NONE.getMode()));
        final ScriptCommand apply = applyCommand(injector);

        assertEquals(CommandResult.OK, apply.execute(new String[]{"wifi"}));
        assertEquals(List.of("\"Guest\""), configuredSsids());
    }

    @Test
    public void vpnProfileWithoutServerNameIsRefused() throws VpnSettingsReaderException {
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("VPN.Name0"), StorageValue.fromString("Head office"));
        settings.setValue(StorageKey.fromString("VPN.Type0"), StorageValue.fromInt(0));
        settings.setValue(StorageKey.fromString("VPN.Account0"), StorageValue.fromString("jdoe"));

        final VpnSettingsStorage profiles = injector.getInstance(VpnSettingsStorage.class);
        assertEquals(1, profiles.size());
        try {
            profiles.get(0);
            fail("a profile without a server name was accepted");
        } catch (VpnSettingsReaderException e) {
            assertEquals("Server name can't be empty", e.getMessage());
        }

        settings.setValue(StorageKey.fromString("VPN.ServerAddress0"), StorageValue.fromString("vpn.example.com"));
        final BaseVpnSettings profile = profiles.get(0);
        assertEquals("vpn.example.com", profile.getServerName());
        assertEquals("jdoe", profile.getUserName());
    }

    @Test
    public void applyVpnFromTheServerWithAnIpsecProfileOpensTheUnlockDialogWhichAppliesItOnceUnlocked() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        TestInjector.create();
        final Injector agent = TestInjector.restartOnSamsung("ENTERPRISE_SDK_VERSION_4");
        final EnterpriseDeviceManager enterpriseManager = (EnterpriseDeviceManager) application.getSystemService("enterprise_policy");
        final SettingsStorage settings = agent.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("VPN.Name0"), StorageValue.fromString("Head office"));
        settings.setValue(StorageKey.fromString("VPN.Type0"), StorageValue.fromInt(1));
        settings.setValue(StorageKey.fromString("VPN.ServerAddress0"), StorageValue.fromString("vpn.example.com"));
        settings.setValue(StorageKey.fromString("VPN.PreSharedKey0"), StorageValue.fromString("shared"));
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));
        TestServer.pointAgentAt(agent, server);
        communicationManager = agent.getInstance(CommunicationManager.class);
        TestServer.connect(agent, server);

        server.send(DeploymentServerStandIn.parseCommand("script apply vpn"));
        CommMsgBase answer;
        do {
            answer = server.take(10000);
            assertNotNull("the server got no answer while the dialog was open", answer);
        } while (!(answer instanceof CommNotifyMsg && "Script from the server ran".equals(((CommNotifyMsg) answer).getText())));
        assertFalse(enterpriseManager.getVpnPolicy().deleteProfile("Head office"));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent dialog = shadowOf(application).getNextStartedActivity();
        assertEquals(VpnPolicyDialogActivity.class.getName(), dialog.getComponent().getClassName());

        final ActivityController<VpnPolicyDialogActivity> controller = Robolectric.buildActivity(VpnPolicyDialogActivity.class, dialog).setup();
        enterpriseManager.getSecurityPolicy().setCredentialStorageStatus(1);
        controller.destroy();

        assertTrue(enterpriseManager.getVpnPolicy().deleteProfile("Head office"));
    }

    private static ScriptCommand applyCommand(final Injector injector) {
        return injector.getInstance(Key.get(new TypeLiteral<Map<String, ScriptCommand>>() {
        })).get(ApplyCommand.NAME);
    }

    private static List<String> configuredSsids() {
        final WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        final List<String> ssids = new ArrayList<>();
        for (final WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            ssids.add(configuration.SSID);
        }
        return ssids;
    }
}
