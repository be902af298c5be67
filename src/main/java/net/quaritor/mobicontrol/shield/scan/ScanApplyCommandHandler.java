/*
 * Binds the apply-scan agent command to the FeatureProcessor chosen by the Scan qualifier, and the
 * inherited apply handler does all of the work.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ScanApplyCommandHandler extends FeatureProcessorApplyCommandHandler {

    public static final String NAME = AgentFeature.APPLY_CMD_SCAN.getName();

    @Inject
    public ScanApplyCommandHandler(@Scan final FeatureProcessor scanProcessor) {
        super(scanProcessor);
    }
}
