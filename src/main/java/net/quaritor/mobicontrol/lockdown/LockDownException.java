package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public class LockDownException extends FeatureProcessorException {

    public LockDownException(String message) {
        super(AgentFeature.LOCKDOWN, message, null);
    }

    public LockDownException(String message, Throwable cause) {
        super(AgentFeature.LOCKDOWN, message, cause);
    }
}
