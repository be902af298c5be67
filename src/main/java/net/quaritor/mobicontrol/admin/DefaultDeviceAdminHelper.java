/*
 * Turns device-admin lifecycle events into message-bus traffic. Activation announces the enable,
 * switches the admin mode director to user mode and then asks for device info to be sent.
 * Deactivation only asks for device info. A disable request announces the disable, then sends a
 * feature rollback followed by a feature suspend. A password change sends its own destination.
 * Every send here goes through sendMessageSilently.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The default {@link DeviceAdminHelper} implementation
 */
public final class DefaultDeviceAdminHelper implements DeviceAdminHelper {
    private final MessageBus messageBus;
    private final AdminModeDirector adminModeDirector;

    @Inject
    public DefaultDeviceAdminHelper(final MessageBus messageBus, final AdminModeDirector adminModeDirector) {
        Assert.notNull(messageBus, "messageBus parameter can't be null.");

        this.messageBus = messageBus;
        this.adminModeDirector = adminModeDirector;
    }

    @Override
    public void handleAdminActivation() {
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.admin.onEnabled");
        // The mode switch sits between the two sends, so the device-info request goes out only
        // after user mode has been entered.
        adminModeDirector.enterUserMode();
        messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
    }

    @Override
    public void handleAdminDeactivation() {
        messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
    }

    @Override
    public void handleAdminDisableRequested() {
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.admin.onDisabled");
        // Both messages target the same feature destination and differ only in action; rollback is
        // sent before suspend.
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature",
                "rollback"));
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature",
                "suspend"));
    }

    @Override
    public void handleAdminPasswordChanged() {
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET");
    }

}
