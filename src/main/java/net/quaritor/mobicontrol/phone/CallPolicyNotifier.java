/*
 * Reports a blocked call. It can show a long Toast to the user and send a CommNotifyMsg to the
 * server, each depending on the policy's flags. It always writes an info entry to the event
 * journal. The user and journal text come from an incoming or outgoing string resource, and the
 * server text from a phone-number resource. A null number is shown as a fixed placeholder.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;

public class CallPolicyNotifier {
    @VisibleForTesting
    static final String UNKNOWN = "unknown/private number";

    private final OutgoingConnection connection;
    private final Logger logger;
    private final Context context;
    private final HardwareInfo hardwareInfo;
    private final EventJournal eventJournal;

    @Inject
    public CallPolicyNotifier(
            final OutgoingConnection connection,
            final Context context,
            final Logger logger,
            final HardwareInfo hardwareInfo,
            EventJournal eventJournal
    ) {
        this.connection = connection;
        this.logger = logger;
        this.context = context;
        this.hardwareInfo = hardwareInfo;
        this.eventJournal = eventJournal;
    }

    /**
     * Both flags are checked on their own, so a policy can notify the user, the server, both or
     * neither.
     */
    public void notify(final boolean isIncoming, final String number, final CallPolicy callPolicy) {
        if (callPolicy.isNotifyUser()) {
            notifyUser(isIncoming, number);
        }

        if (callPolicy.isNotifyServer()) {
            notifyServer(isIncoming, number);
        }

        // The journal entry is written whatever the flags say, and after the server attempt even
        // if that attempt failed.
        eventJournal.infoEvent(getStringCallBlocked(isIncoming, number));
    }

    private void notifyUser(final boolean isIncoming, final String number) {
        String blockedMessage = getStringCallBlocked(isIncoming, number);
        // Toast needs a thread with a looper, which is why the manager posts this work to a
        // Handler.
        Toast toast = Toast.makeText(context, blockedMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    @VisibleForTesting
    String getStringCallBlocked(final boolean isIncoming, final String number) {
        String phoneNumber = number;
        if (number == null) {
            phoneNumber = UNKNOWN;
        }

        // Builds the outgoing text first, then replaces it for incoming calls. The number fills
        // the resource's format argument.
        String messageRes = context.getString(R.string.str_outgoing_call_blocked, phoneNumber);
        if (isIncoming) {
            messageRes = context.getString(R.string.str_incoming_call_blocked, phoneNumber);
        }
        return messageRes;
    }

    private void notifyServer(final boolean isIncoming, final String number) {
        String serverMessage = getStringServerCallBlocked(number);

        // The event type tells incoming and outgoing blocks apart, while the text itself carries
        // only the number.
        McEvent messageType = McEvent.OUTGOING_BLOCKED;
        if (isIncoming) {
            messageType = McEvent.INCOMING_BLOCKED;
        }

        // The message carries the device ID from HardwareInfo along with the event type.
        CommNotifyMsg notifyMessage = new CommNotifyMsg(logger, serverMessage, hardwareInfo.getAndroidDeviceId(), messageType);
        try {
            connection.sendMessage(notifyMessage);
        } catch (final IOException e) {
            logger.error("Failed to notify server. Reason: " + e.getMessage(), e);
        }
    }

    @VisibleForTesting
    String getStringServerCallBlocked(final String number) {
        String phoneNumber = number;
        if (number == null) {
            phoneNumber = UNKNOWN;
        }
        return context.getString(R.string.str_phone_number, phoneNumber);
    }
}
