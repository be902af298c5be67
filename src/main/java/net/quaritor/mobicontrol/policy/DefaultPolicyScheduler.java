package net.quaritor.mobicontrol.policy;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Checks a policy once an hour: an hour after the interval last started, or an hour from now once
 * that time has passed. All times are on the elapsedRealtime clock.
 */
public class DefaultPolicyScheduler implements PolicyScheduler {
    static final long INTERVAL = 60 * 60 * 1000L;

    private long intervalStart;

    @Inject
    public DefaultPolicyScheduler() {
    }

    @Override
    public synchronized void init(final PolicyChecker policyChecker) {
        Assert.notNull(policyChecker, "policyChecker parameter can't be null.");
        if (intervalStart == 0) {
            intervalStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized long getNextTime() {
        final long currentTime = SystemClock.elapsedRealtime();
        if (intervalStart + INTERVAL <= currentTime) {
            intervalStart = currentTime;
        }
        return intervalStart + INTERVAL;
    }

    @Override
    public synchronized void resetInterval() {
        intervalStart = SystemClock.elapsedRealtime();
    }
}
