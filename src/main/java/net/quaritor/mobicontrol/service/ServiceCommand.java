package net.quaritor.mobicontrol.service;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.Message;

/**
 * Commands for the agent service; as a bus message each goes to the service-control destination
 * with its name as the action.
 */
public enum ServiceCommand {
    CONNECT,
    CONNECT_SILENT,
    DISCONNECT,
    DISCONNECT_SILENT,
    RECONNECT,
    SEND_DEVICEINFO,
    SETTINGS_REQUIRED,
    LOAD_CONFIG,
    SEND_DEVICE_INFO_AND_UNENROLL,
    SEND_DEVICE_INFO_AND_UNENROLL_WITH_FULL_STORAGE_CLEAN,
    SET_FOREGROUND,
    SET_BACKGROUND;

    public Message asMessage() {
        return Message.forDestinationAndAction(Messages.Destinations.SERVICE_COMMAND, name());
    }
}
