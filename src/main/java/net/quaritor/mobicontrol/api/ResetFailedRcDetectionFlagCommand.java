package net.quaritor.mobicontrol.api;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command "_resetfailedrcdetectionflag" clears the count of remote-control detections that did
 * not finish, so the next start tries the detection again.
 */
public class ResetFailedRcDetectionFlagCommand implements ScriptCommand {
    private final Context context;
    private final Logger logger;

    @Inject
    public ResetFailedRcDetectionFlagCommand(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        new EnterpriseAgentSupportedRcDetector(context).resetFailedDetectionState();
        logger.info("[ResetFailedRcDetectionFlagCommand][execute] remote control detection state reset");
        return CommandResult.OK;
    }
}
