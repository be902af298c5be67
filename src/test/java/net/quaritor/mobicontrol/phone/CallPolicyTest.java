package net.quaritor.mobicontrol.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.inject.Injector;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminProxy;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * The call policy of the settings, applied as the server's "apply" does, holds the calls the phone
 * reports; the outgoing connection stands in for the server link (CallPolicyModule's notifier
 * sends through it), the bindings are CallPolicyModule's, with the administration manager that
 * GenericDeviceAdminModule binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallPolicyTest.EndingTelecomManager.class)
public class CallPolicyTest {

    @Test
    public void aBlacklistedIncomingCallIsEndedAndReportedWhileAnEmergencyCallGoesThrough() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        final Injector injector = TestInjector.create();
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, DeviceAdminProxy.class));
        injector.getInstance(AdminContext.class).activateAdmin();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(new StorageKey(CallPolicyStorage.SECTION_CALL_BLOCKING, "IncomingMode"), StorageValue.fromInt(1));
        settings.setValue(new StorageKey(CallPolicyStorage.SECTION_CALL_BLOCKING, "InNumber1"), StorageValue.fromString("555-1234"));
        settings.setValue(new StorageKey(CallPolicyStorage.SECTION_CALL_BLOCKING, "InNumber2"), StorageValue.fromString("911"));
        settings.setValue(new StorageKey(CallPolicyStorage.SECTION_CALL_BLOCKING, "Notify"), StorageValue.fromInt(2));
        final OutgoingConnection connection = injector.getInstance(OutgoingConnection.class);
        connection.activate();
        assertEquals(CommandResult.OK, injector.getInstance(ApplyPhoneCallPolicyHandler.class).execute(new String[0]));

        final BlockingQueue<SotiDataBuffer> toServer = new LinkedBlockingQueue<SotiDataBuffer>();
        final Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    toServer.add(connection.take());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        writer.setDaemon(true);
        writer.start();

        final CallStateReceiver receiver = new CallStateReceiver();
        injector.injectMembers(receiver);
        receiver.onReceive(context, ringing("911"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, EndingTelecomManager.ended);

        receiver.onReceive(context, ringing("+15551234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EndingTelecomManager.ended);
        final SotiDataBuffer sent = toServer.poll(10, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertTrue(toServer.isEmpty());
        final CommNotifyMsg notify = new CommNotifyMsg();
        sent.rewind();
        notify.load(sent);
        assertEquals(McEvent.INCOMING_BLOCKED, notify.getEvent());
    }

    private static Intent ringing(final String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /**
     * A telecom service that ends the call it is asked to end.
     */
    @Implements(TelecomManager.class)
    public static class EndingTelecomManager extends ShadowTelecomManager {
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }
}
