/*
 * Reacts to an error-code message from the server. The raw code is mapped to a ServerCode, then
 * recorded in the event journal and the log, and broadcast on the message bus. The code then
 * drives the connection state machine and the stored settings. Codes that call for a disconnect
 * push a DISCONNECT event unless the machine is already leaving. Authentication codes store an
 * auth type and send a silent disconnect, enrolment codes leave enrolment mode and broadcast the
 * outcome, and a bad-snapshot code clears the snapshot.
 */
package net.quaritor.comm.handlers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.Constants;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.communication.statemachine.StateEvent;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.snapshot.Snapshot;

public class ErrorMessageHandler extends MessageHandlerBase<CommErrorMsg> {

    private final Snapshot snapshot;
    private final MessageBus messageBus;
    private final Context context;
    private final EventJournal eventJournal;
    private final ConnectionSettings connectionSettings;
    private final SettingsStorage settingsStorage;
    private final StateMachineApi stateMachine;

    @Inject
    public ErrorMessageHandler(Snapshot snapshot, MessageBus messageBus, Context context, OutgoingConnection connection,
                               Logger logger, EventJournal eventJournal, ConnectionSettings connectionSettings, SettingsStorage settingsStorage, StateMachineApi stateMachine) {
        super(connection, logger);
        this.snapshot = snapshot;
        this.messageBus = messageBus;
        this.context = context;

        this.eventJournal = eventJournal;
        this.connectionSettings = connectionSettings;
        this.settingsStorage = settingsStorage;
        this.stateMachine = stateMachine;
    }

    @Override
    public void handle(CommErrorMsg message) throws CommException {
        // getErrorFromCode turns the integer carried by the message into the enum; every later
        // step, the switch included, works on this value.
        final ServerCode code = ServerCode.getErrorFromCode(message.getErrorCode());

        // The journal, log and bus notification run for every code, success codes included, before
        // any state change, so listeners get the code even when a disconnect follows.
        addEventToLogJournal(code);

        logServerResponse(code);

        notifyListenersMessage(code);

        // Both state checks keep a second DISCONNECT event from reaching the state machine while
        // it is already disconnected or disconnecting.
        if (code.shouldDisconnect() && stateMachine.getCurrentState() != StateId.DISCONNECTED && stateMachine.getCurrentState() != StateId.DISCONNECTING) {
            stateMachine.handleEvent(StateEvent.DISCONNECT);
        }

        switch (code) {
            case SYNC_RESULT_AUTH_SIMPLE_FAIL:
            case SYNC_RESULT_AUTH_SIMPLE_REQUIRED:
                // Simple-auth codes store 2 under Auth/AuthType and the plain auth codes below
                // store 0; both then post a silent disconnect command on the bus.
                settingsStorage.setValue(StorageKey.forSectionAndKey("Auth", "AuthType"),
                        StorageValue.fromInt(2));
                messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
                break;
            case SYNC_RESULT_AUTH_FAIL:
            case SYNC_RESULT_AUTH_REQUIRED:
                settingsStorage.setValue(StorageKey.forSectionAndKey("Auth", "AuthType"),
                        StorageValue.fromInt(0));
                messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
                break;
            // enrolment errors
            case SYNC_ENROLLMENT_VERSION_ERROR:
            case SYNC_ENROLLMENT_ID_NOT_FOUND:
            case SYNC_RESULT_ERROR_INVALID_OS_VERSION:
                handleEnrolmentFailedError();
                break;
            case SYNC_ENROLLMENT_METHOD_MISMATCH:
                handleEnrolmentMethodMismatchError();
                break;
            // The enrolment success code also arrives through this error channel and is handled
            // like a result, not an error.
            case SYNC_ENROLLMENT_OK:
                handleEnrolmentResponse();
                break;
            case SYNC_RESULT_BAD_SNAPSHOT:
                // Only the snapshot is touched for this code; no message is posted.
                snapshot.clear(false);
                break;
            default:
                // Codes without a case are only logged here, after the reporting and any
                // disconnect above.
                getLogger().error("CommErrorMsg:Error code [%s]", message.toString());
        }
    }

    /**
     * Copies the code's own bundle, adds its localized text under "error", and posts the result
     * under the ERROR_MESSAGE_RECEIVED action.
     */
    private void notifyListenersMessage(ServerCode code) {
        Bundle bundle = new Bundle();
        bundle.putAll(code.toBundle());
        bundle.putString("error", code.getMessage(context));
        messageBus.sendMessageSilently(new Message("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", null, bundle));
    }

    /**
     * The enrolled flag is set before CONNECTED reaches the state machine, and the OK broadcast
     * goes out last, after the stored enrolment ID is gone and the service is in mode 0.
     */
    private void handleEnrolmentResponse() {
        connectionSettings.setEnrolled(true);
        stateMachine.handleEvent(StateEvent.CONNECTED);
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK");
    }

    private void handleEnrolmentMethodMismatchError() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED");
    }

    private void handleEnrolmentFailedError() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED");
    }

    // === Utility methods.

    private void switchFromEnrolmentToNormalMode() {
        // Shared by the OK, mismatch and failure paths; it calls the static
        // MobiControlService.getService(), so the service must be available when an enrolment code
        // arrives.
        settingsStorage.deleteKey(Constants.FULL_ENROLMENT_ID);
        MobiControlService.getService().setConnectionMode(0);
    }

    private void logServerResponse(ServerCode code) {
        String message = code.getMeaning();
        int intCode = code.getError();
        // Every code is logged at error level with its number and meaning, success codes too.
        getLogger().error("Server response [%d][%s]", intCode, message);
    }

    private void addEventToLogJournal(ServerCode code) {
        String message = code.getMessage(context);
        // do not log empty messages or success codes
        if (TextUtils.isEmpty(message) || code == ServerCode.SYNC_ENROLLMENT_OK || code == ServerCode.SYNC_RESULT_OK) {
            return;
        }

        // Only the non-active code is journalled as an error; any other remaining code becomes a
        // warning.
        if (code == ServerCode.SYNC_RESULT_ERROR_NONACTIVE) {
            eventJournal.errorEvent(message);
        } else {
            eventJournal.warningEvent(message);
        }
    }
}
