/*
 * Supplies the last step of device configuration for DeviceConfigHandlerBase. The final settings
 * are serialized into a bundle and posted to the bus under the config-ready destination, with an
 * empty action.
 */
package net.quaritor.comm.handlers;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

public class DeviceConfigHandler extends DeviceConfigHandlerBase {
    private final MessageBus messageBus;

    @Inject
    public DeviceConfigHandler(
            OutgoingConnection commQueue,
            ConnectionSettings connectionSettings,
            SettingsStorage settingsStorage,
            Logger logger,
            MessageBus messageBus
    ) {
        super(commQueue, connectionSettings, settingsStorage, logger);
        this.messageBus = messageBus;
    }

    @Override
    protected void finaliseDeviceConfig(KeyValueString settings) {
        // This override only forwards the settings; all processing of them happens before the hook
        // is called.
        messageBus.sendMessageSilently(createMessage(settings));
    }

    private static Message createMessage(KeyValueString settings) {
        Bundle messageData = new Bundle();
        // Receivers get the settings as one serialized string under the "settings" key and have to
        // parse it back.
        messageData.putString("settings", settings.serialize());
        // The action is empty, so the destination alone identifies the event.
        return Message.forDestinationAndAction(
                "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
                "",
                messageData
        );
    }
}
