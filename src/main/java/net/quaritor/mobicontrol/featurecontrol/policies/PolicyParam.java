package net.quaritor.mobicontrol.featurecontrol.policies;

/**
 * State of one device feature policy: its type, whether the policy allows the function
 * (settings enabled), whether the function is enabled, and whether it has never been disabled
 * yet. Everything starts allowed.
 */
public class PolicyParam {
    private final int type;
    private final Object syncLock = new Object();
    private volatile boolean settingsEnabled = true;
    private volatile boolean enabled = true;
    private volatile boolean neverDisabled = true;

    public PolicyParam(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getSyncLock() {
        return syncLock;
    }

    public boolean isSettingsEnabled() {
        return settingsEnabled;
    }

    public void setSettingsEnabled(final boolean settingsEnabled) {
        this.settingsEnabled = settingsEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isNeverDisabled() {
        return neverDisabled;
    }

    public void setNeverDisabled(final boolean neverDisabled) {
        this.neverDisabled = neverDisabled;
    }
}
