package net.quaritor.mobicontrol.script.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Shows the user a message box with the text given as the first argument.
 */
public class MessageBoxCommand implements ScriptCommand {

    private final Context context;
    private final ModalActivityManager modalActivityManager;
    private final Logger logger;

    @Inject
    public MessageBoxCommand(final Context context, final ModalActivityManager modalActivityManager, final Logger logger) {
        this.context = context;
        this.modalActivityManager = modalActivityManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0 || arguments[0] == null) {
            logger.error("[MessageBoxCommand][execute] no message given");
            return CommandResult.FAILED;
        }
        final MessageBoxParams params = new MessageBoxParams().withMessage(arguments[0]);
        logger.debug("[MessageBoxCommand][execute] %s", params);
        modalActivityManager.startModalActivity(context, params.createIntent(context));
        return CommandResult.OK;
    }
}
