package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;
import com.obdator.engine.UrlCheckRunnable;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.comm.deploymentserver.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Reports the malicious addresses the engine's secure web browsing finds to the server's event
 * log.
 */
public class SecureWebAdapter implements UrlCheckRunnable.UrlCheckListener {

    private final MessageBus messageBus;

    @Inject
    public SecureWebAdapter(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void maliciousUrl(final String url, final String spyName) {
        messageBus.sendMessageSilently(DsMessages.forEventLogMessage(
                String.format("Malicious web address %s (%s)", url, spyName), McEvent.CUSTOM_MESSAGE, LogLevel.WARNING));
    }
}
