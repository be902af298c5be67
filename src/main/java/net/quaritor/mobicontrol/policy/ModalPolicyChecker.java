package net.quaritor.mobicontrol.policy;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A policy checker whose policy the user settles on a screen of the agent.
 */
public abstract class ModalPolicyChecker implements PolicyChecker {
    private final ModalActivityManager modalActivityManager;
    private final Logger logger;

    protected ModalPolicyChecker(final ModalActivityManager modalActivityManager, final Logger logger) {
        Assert.notNull(modalActivityManager, "modalActivityManager parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.modalActivityManager = modalActivityManager;
        this.logger = logger;
    }

    protected Logger getLogger() {
        return logger;
    }
}
