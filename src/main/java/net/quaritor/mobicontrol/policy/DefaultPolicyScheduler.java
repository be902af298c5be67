package net.quaritor.mobicontrol.policy;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Checks a policy once an hour after it was last shown. The last-shown time is kept under
 * policy/&lt;checker action&gt;, so it outlives a restart of the agent.
 */
public class DefaultPolicyScheduler implements PolicyScheduler {
    private static final String POLICY_CHECK = "policy";
    private static final long ONE_MINUTE = 60 * 1000L;
    static final long INTERVAL = 60 * ONE_MINUTE;

    private final SettingsStorage settingsStorage;
    private PolicyChecker policyChecker;
    private long lastShown;

    @Inject
    public DefaultPolicyScheduler(final SettingsStorage settingsStorage) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void init(final PolicyChecker policyChecker) {
        Assert.notNull(policyChecker, "policyChecker parameter can't be null.");
        this.policyChecker = policyChecker;
        lastShown = settingsStorage.getValue(getLastShownKey()).getLong().or(SystemClock.elapsedRealtime());
    }

    @Override
    public long getNextTime() {
        final long currentTime = SystemClock.elapsedRealtime();
        long nextTime = lastShown + INTERVAL;
        if (nextTime < currentTime) {
            nextTime = currentTime + ONE_MINUTE;
        }
        return nextTime;
    }

    @Override
    public void resetInterval() {
        lastShown = SystemClock.elapsedRealtime();
        settingsStorage.setValue(getLastShownKey(), StorageValue.fromLong(lastShown));
    }

    private StorageKey getLastShownKey() {
        return StorageKey.forSectionAndKey(POLICY_CHECK, policyChecker.getAction());
    }
}
