package net.quaritor.mobicontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command "execute_shell &lt;command line&gt;" runs the rest of the script line as one shell
 * command with the agent's rights.
 */
public class ExecuteShellCmd implements ScriptCommand {
    private final PrivilegedCommandService privilegedCommandService;
    private final Logger logger;

    @Inject
    public ExecuteShellCmd(final PrivilegedCommandService privilegedCommandService, final Logger logger) {
        this.privilegedCommandService = privilegedCommandService;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0) {
            logger.error("[ExecuteShellCmd][execute] command line not provided");
            return CommandResult.FAILED;
        }
        return privilegedCommandService.execute(String.join(" ", arguments)) ? CommandResult.OK : CommandResult.FAILED;
    }
}
