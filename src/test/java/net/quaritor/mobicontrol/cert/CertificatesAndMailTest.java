package net.quaritor.mobicontrol.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;

import com.garravel.android.aidl.IMDMClientService;
import com.garravel.android.aidl.MCNitroDeskClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.email.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.EmailAccountIdMappingStorage;
import net.quaritor.mobicontrol.exchange.Exchange;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Certificates in the agent's inventory, Exchange accounts from the server's settings ("apply
 * exchange"), and the mail client's registration with the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificatesAndMailTest {
    /** A development debug certificate ("CN=Android Debug"): a client signed with it is not the mail client. */
    private static final String DEBUG_SIGNATURE = "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b300906035504061302555331"
            + "10300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532"
            + "353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a130741"
            + "6e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d01010105000381"
            + "8d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bb"
            + "ed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac7763"
            + "5d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886"
            + "f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9f"
            + "dd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c8478"
            + "9b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085";


    @Test
    public void certificateIsStoredFoundByIssuerAndSerialAndRemoved() {
        final Injector injector = TestInjector.create();
        final CertificateMetadataStorage inventory = injector.getInstance(CertificateMetadataStorage.class);
        final CertificateDataStorage content = injector.getInstance(CertificateDataStorage.class);
        final BigInteger serial = new BigInteger("4711");
        final CertificateMetadata wifi = new CertificateMetadata("wifi", serial, "CN=device-1",
                "CN=Issuing CA, O=Example", new Date(0L), new Date(86400000L), Origin.MANAGED);
        final CertificateMetadata vpn = new CertificateMetadata("vpn", serial, "CN=device-1",
                "CN=Other CA, O=Example", new Date(0L), new Date(86400000L), Origin.MANAGED);
        inventory.addCertificate(wifi);
        inventory.addCertificate(vpn);
        content.storeData(wifi, new byte[] {1, 2, 3}, "secret");

        assertEquals("wifi", inventory.findAlias("Issuing CA", serial));
        assertEquals("vpn", inventory.findAlias("CN=Other CA, O=Example", serial));
        final CertificateMetadata found = inventory.findCertificate("Issuing CA", serial);
        assertEquals(wifi, found);
        assertEquals(Origin.MANAGED, found.getOrigin());
        assertArrayEquals(new byte[] {1, 2, 3}, content.getData(found));
        assertEquals("secret", content.getPassword(found));

        inventory.removeCertificate(found);

        assertNull(content.getData(wifi));
        assertEquals(1, inventory.getCertificates().size());
        assertEquals("vpn", inventory.getCertificates().get(0).getAlias());
        assertEquals("vpn", inventory.findAlias("Other CA", serial));
    }

    @Test
    public void exchangeConfigurationFromSettingsIsAppliedAsAnAccount() throws Exception {
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "Id"), StorageValue.fromString("eas-1"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "Server"), StorageValue.fromString("mail.example.com"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "EmailAddress"), StorageValue.fromString("ann@example.com"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "User"), StorageValue.fromString("ann"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "Domain"), StorageValue.fromString("EXAMPLE"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "Password"), StorageValue.fromString("pw"));
        settings.setValue(StorageKey.forSectionAndKey("Exchange", "SyncCalendar"), StorageValue.fromString("1"));
        final ScriptCommand apply = injector.getInstance(Key.get(new TypeLiteral<Map<String, ScriptCommand>>() {
        })).get(ApplyCommand.NAME);
        final List<Message> eventLog = new ArrayList<>();
        injector.getInstance(MessageBus.class).registerListener(DsMessages.EVENT_LOG_DESTINATION, eventLog::add);
        final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        final EmailAccountIdMappingStorage mappings = injector.getInstance(EmailAccountIdMappingStorage.class);

        assertEquals(CommandResult.OK, apply.execute(new String[]{"exchange"}));
        assertEquals(CommandResult.OK, apply.execute(new String[]{"exchange"}));

        final Account[] exchangeAccounts = accounts.getAccountsByType("com.android.exchange");
        assertEquals(1, exchangeAccounts.length);
        assertEquals("ann@example.com", exchangeAccounts[0].name);
        assertEquals("mail.example.com", accounts.getUserData(exchangeAccounts[0], "server"));
        assertEquals("EXAMPLE", accounts.getUserData(exchangeAccounts[0], "domain"));
        final List<EmailAccountIdMapping> exchangeMappings = mappings.getPairsForAccountType("exchange");
        assertEquals(1, exchangeMappings.size());
        assertEquals("eas-1", exchangeMappings.get(0).getMobiControlId());
        assertEquals("ann@example.com", exchangeMappings.get(0).getNativeId());
        assertEquals("ann", mappings.getAccountMapping("eas-1").getUserName());
        assertEquals("Exchange setting SyncCalendar is not supported on this device",
                eventLog.get(0).getExtraData().getString(DsMessages.TEXT));

        injector.getInstance(Key.get(FeatureProcessor.class, Exchange.class)).wipe();

        assertEquals(0, accounts.getAccountsByType("com.android.exchange").length);
        assertTrue(mappings.getAllMappings().isEmpty());
    }

    @Test
    public void registrationWithAWrongSignatureIsRefused() throws Exception {
        TestInjector.create();
        final Application application = RuntimeEnvironment.getApplication();
        final PackageInfo client = new PackageInfo();
        client.packageName = "com.example.mailclient";
        client.signatures = new Signature[] {new Signature(DEBUG_SIGNATURE)};
        shadowOf(application.getPackageManager()).installPackage(client);
        shadowOf(application.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.example.mailclient");
        final MCNitroDeskClientService service = Robolectric.buildService(MCNitroDeskClientService.class).create().get();
        final IMDMClientService binder = IMDMClientService.Stub.asInterface(service.onBind(new Intent()));
        final RegisterRequest request = new RegisterRequest();
        request.agentPackageName = "com.example.mailclient";
        request.agentServiceClassName = "com.example.mailclient.AgentService";

        final ServiceResponse response = binder.doRegister(request);

        assertEquals(1, response.status);
        assertEquals("Signature check failed", response.message);
        assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
        assertFalse(MCNitroDeskClientService.isConnected());
    }
}
