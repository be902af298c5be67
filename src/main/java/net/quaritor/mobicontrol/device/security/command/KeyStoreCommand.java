package net.quaritor.mobicontrol.device.security.command;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.cert.CredentialStorageStatus;
import net.quaritor.mobicontrol.device.security.CredentialStorageService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Certificate Status command. It returns the credential storage state. 
 * It can return <code>USABLE</code>, <code>REQUIRE_STORAGE_PASSWORD</code>,
 * <code>REQUIRE_DEVICE_PASSWORD</code> or <code>UNKNOWN</code> status if it
 * can't read keystore state.
 * 
 * Result of this command is sent to DS. It also accepts the '-p' option to
 * unlock credential storage.  
 */
public class KeyStoreCommand implements ScriptCommand {
    /**
     * Name the script engine uses to dispatch to this command.
     */
    public static final String NAME = "__keystore";
    private static final String PWD = "-p";
    
    private final CredentialStorageService credentialStorageService;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public KeyStoreCommand(final CredentialStorageService credentialStorageService, final MessageBus messageBus, final Logger logger) {
        this.credentialStorageService = credentialStorageService;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        // A "-p" anywhere in the arguments requests an unlock instead of a status report, so no
        // status is sent to DS in that case.
        if(Arrays.asList(arguments).contains(PWD)) {
            logger.debug("[KeyStoreCommand] - requesting unlock keystore ..");
            credentialStorageService.unlockCredentialStorage();
        } else {
            CredentialStorageStatus result = credentialStorageService.getCredentialStatus();
            // The event log text reads, for example, "KEYSTORE: USABLE".
            messageBus.sendMessageSilently(DsMessages.forEventLogMessage("KEYSTORE: " + result, McEvent.CUSTOM_MESSAGE));
            logger.debug("[KeyStoreCommand][execute] result=%s", result);
        }

        // Always OK, even when the unlock screen could not be started or the status is UNKNOWN.
        return CommandResult.OK;
    }
}
