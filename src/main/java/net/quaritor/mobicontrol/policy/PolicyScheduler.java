package net.quaritor.mobicontrol.policy;

/**
 * Tells when a policy checker is due next.
 */
public interface PolicyScheduler {
    void init(PolicyChecker policyChecker);

    /**
     * The next check time on the elapsedRealtime clock.
     */
    long getNextTime();

    /**
     * Starts the interval again from now, for example once the user has accepted the policy.
     */
    void resetInterval();
}
