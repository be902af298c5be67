/*
 * Exposes the definitions feature processor, injected under the @Definition binding, as an apply
 * command handler. The parent class supplies all of the behaviour, and the command name comes from
 * the agent feature constant.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class DefinitionApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    /**
     * This is the lookup name for the handler, read from the agent feature enum, so it matches the
     * name the agent uses for this feature.
     */
    public static final String NAME = AgentFeature.APPLY_CMD_DEFINITION.getName();

    @Inject
    public DefinitionApplyCommandHandler(@Definition FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
