package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * "apply lockdown": applies the lockdown settings the server has sent.
 */
public class LockdownApplyCommand implements ScriptCommand {
    public static final String NAME = "lockdown";

    private final LockdownProcessor processor;
    private final Logger logger;

    @Inject
    public LockdownApplyCommand(LockdownProcessor processor, Logger logger) {
        this.processor = processor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        try {
            processor.apply();
            return CommandResult.OK;
        } catch (LockDownException e) {
            logger.error("[LockdownApplyCommand][execute] failed applying lockdown", e);
            return CommandResult.FAILED;
        }
    }
}
