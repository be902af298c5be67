/*
 * Handles the setlocale script command by passing the first argument to LocaleChange.changeLocale
 * and turning the outcome into a CommandResult. With no arguments it fails without attempting a
 * change. An invalid locale is logged and shown to the user as a long toast. Any other exception
 * is only logged. Extra arguments are ignored.
 */
package net.quaritor.mobicontrol.script.command;

import android.widget.Toast;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.feature.locale.LocaleChange;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.ui.ToastServer;

/**
 * Command {@value #NAME} sets device locale. This command takes as parameter locale code ie en (English) zh.
 */

public class ChangeLocaleCommand implements ScriptCommand {

    /**
     * The script keyword both script modules use as this command's binding key.
     */
    public static final String NAME = "setlocale";
    private final Logger logger;

    @Inject
    public ChangeLocaleCommand(Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        // A null or empty array gives FAILED. Only arguments[0] is read, so ["en", "x"] changes
        // the locale to en.
        if (arguments == null || arguments.length == 0) {
            logger.debug("[ChangeLocaleCommand][execute] locale not provided as parameter. please provide locale code (ie 'en' for english");
            return CommandResult.FAILED;
        }

        try {
            LocaleChange.changeLocale(arguments[0]);
        } catch (LocaleChange.IllegalLocaleMobiControlException e) {
            // arguments[0] can itself be null when the array holds a null element, so it is
            // printed explicitly as null.
            logger.error(String.format("[LocaleChangeLauncher][launch]Invalid Locale: '%s'", arguments[0] == null ? "null" : arguments[0]));
            ToastServer.toast(R.string.invalid_locale, Toast.LENGTH_LONG);
            return CommandResult.FAILED;
        } catch (Exception e)  {
            logger.error("[ChangeLocaleCommand][execute] error changing locale to " + arguments[0], e);
            return CommandResult.FAILED;
        }
        return CommandResult.OK;
    }
}
