package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command {@value #NAME} applies a feature's stored settings: the first argument names the
 * feature, whose handler from the apply-command map runs with the remaining arguments. Example:
 * "apply callpolicy".
 */
public class ApplyCommand implements ScriptCommand {

    public static final String NAME = "apply";

    private final Map<String, Provider<ScriptCommand>> handlers;
    private final Logger logger;

    @Inject
    public ApplyCommand(@ApplyCommandHandlers final Map<String, Provider<ScriptCommand>> handlers, final Logger logger) {
        this.handlers = handlers;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0) {
            logger.error("[ApplyCommand][execute] feature name not provided");
            return CommandResult.FAILED;
        }

        final String featureName = arguments[0].toLowerCase(Locale.ENGLISH);
        final Provider<ScriptCommand> handler = handlers.get(featureName);
        if (handler == null) {
            logger.error("[ApplyCommand][execute] no handler for feature '%s', known features: %s", featureName, handlers.keySet());
            return CommandResult.FAILED;
        }

        logger.debug("[ApplyCommand][execute] applying feature '%s'", featureName);
        return handler.get().execute(Arrays.copyOfRange(arguments, 1, arguments.length));
    }
}
