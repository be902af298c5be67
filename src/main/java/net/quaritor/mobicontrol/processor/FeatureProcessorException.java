package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.agent.AgentFeature;

/**
 * A feature processor could not apply or wipe its feature; the message names the feature.
 */
public class FeatureProcessorException extends MobiControlException {
    private static final long serialVersionUID = 4311542315712437329L;

    public FeatureProcessorException(final AgentFeature feature, final String message, final Throwable cause) {
        super(String.format("[%s] %s", feature, message), cause);
    }
}
