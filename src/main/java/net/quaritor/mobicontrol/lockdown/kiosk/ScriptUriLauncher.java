package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

/**
 * script://&lt;script line&gt; runs the line, for example script://sendss%20done.
 */
public class ScriptUriLauncher extends UriLauncher {
    private final ScriptFileExecutor scriptFileExecutor;
    private final Logger logger;

    public ScriptUriLauncher(Context context, ScriptFileExecutor scriptFileExecutor, Logger logger) {
        super(context);
        this.scriptFileExecutor = scriptFileExecutor;
        this.logger = logger;
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        String line = CommandUris.target(commandUrl);
        CommandResult result = scriptFileExecutor.executeLine(line);
        logger.debug("[ScriptUriLauncher][launch] %s: %s", line, result);
        return result == CommandResult.OK;
    }
}
