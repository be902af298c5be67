/*
 * Script command that starts an on-demand malware scan by passing the request to
 * ScanProcessor.requestScan, with debug lines logged around the call.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class ScanCommand implements ScriptCommand {

    public static final String NAME = "malwarescan";

    private final ScanProcessor scanProcessor;
    private final Logger logger;

    @Inject
    public ScanCommand(final ScanProcessor scanProcessor, final Logger logger) {
        this.scanProcessor = scanProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("[ScanCommand][execute] - begin");
        scanProcessor.requestScan();
        logger.debug("[ScanCommand][execute] - end");
        return CommandResult.OK;
    }
}
