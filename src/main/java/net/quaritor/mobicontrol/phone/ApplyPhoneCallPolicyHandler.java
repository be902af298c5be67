package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply callpolicy" applies the call policy stored in the CallBlocking settings.
 */
public class ApplyPhoneCallPolicyHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = AgentFeature.APPLY_CMD_CALL_POLICY.getName();

    @Inject
    public ApplyPhoneCallPolicyHandler(@Call final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
