package net.quaritor.mobicontrol.tnc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.settings.StorageValueOptional;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main purpose of this class is to work with TC settings.
 */
public class TcStorage {
    @VisibleForTesting
    static final StorageKey TC_STATE_KEY = StorageKey.forSectionAndKey("Info", "TCFlag");
    @VisibleForTesting
    static final StorageKey TC_LINK_KEY = StorageKey.forSectionAndKey("Device", "TCLink");
    @VisibleForTesting
    static final StorageKey TC_HEADING_KEY = StorageKey.forSectionAndKey("Device", "TCHeading");
    @VisibleForTesting
    static final StorageKey TC_DECISION_TIME_KEY = StorageKey.forSectionAndKey("Device", "TCDecisionDatetime");
    @VisibleForTesting
    static final StorageKey TC_DECISION_TIME_KEY_LONG = StorageKey.forSectionAndKey("Device", "TCDecisionDatetimeLong");
    @VisibleForTesting
    static public final StorageKey TC_MAIN_VISIBLE = StorageKey.forSectionAndKey("_private", "TCMainVisible");
    @VisibleForTesting
    static public final StorageKey TC_AGENT_STATE = StorageKey.forSectionAndKey("_private", "TCAgentState");
    @VisibleForTesting
    static final StorageKey TC_VISIBLE = StorageKey.forSectionAndKey("_private", "TCVisible");

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SettingsStorage storage;

    @Inject
    public TcStorage(final SettingsStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");
        // This sets the time zone on the static format shared by every instance, so decision
        // strings are always written in GMT.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.storage = storage;
    }

    /**
     * Returns the TC state
     *
     * @return TC state
     */
    public TcState getState() {
        // A missing value is passed to TcState.of as 0.
        final int value = storage.getValue(TC_STATE_KEY).getInteger().or(0);
        return TcState.of(value);
    }

    /**
     * Checks if TC state is not set
     *
     * @return true if TC state is not set
     */
    public boolean isTcStateNull() {
        // The state counts as set whenever getInteger holds a value.
        boolean result = true;
        try {
            storage.getValue(TC_STATE_KEY).getInteger().get();
            result = false;
        } catch (final StorageValueOptional.NullStateException e) {
            // Do nothing
        }
        return result;
    }

    /**
     * Stores whether the Main activity is visible
     *
     * @param visible new Main activity visibility state
     */
    public void setMainVisible(final boolean visible) {
        storage.setValue(TC_MAIN_VISIBLE, StorageValue.fromBoolean(visible));
    }

    /**
     * Returns whether the Main activity is visible
     *
     * @return is Main activity visible
     */
    public boolean isMainVisible() {
        // This defaults to false when never stored.
        return storage.getValue(TC_MAIN_VISIBLE).getBoolean().or(false);
    }

    /**
     * Returns whether the T&C activity is visible
     *
     * @return is T&C activity visible
     */
    public boolean isTcVisible() {
        return storage.getValue(TC_VISIBLE).getBoolean().or(false);
    }

    public void setTCVisible(final boolean visible) {
        storage.setValue(TC_VISIBLE, StorageValue.fromBoolean(visible));
    }

    /**
     * Returns the T&C link
     *
     * @return T&C link
     */
    @Nullable
    public String getLink() {
        // A missing link yields "" rather than null, and TcActivity treats "" as nothing to load.
        return storage.getValue(TC_LINK_KEY).getString().or("");
    }

    /**
     * Return the T&C header
     *
     * @return heading
     */
    @Nullable
    public String getHeading() {
        return storage.getValue(TC_HEADING_KEY).getString().or("");
    }

    /**
     * Sets the T&C state
     *
     * @param state TC state
     */
    public void setState(@NotNull final TcState state) {
        storage.setValue(TC_STATE_KEY, StorageValue.fromInt(state.getValue()));
    }

    /**
     * Return time of decision made about T&C
     *
     * @return time of decision made about T&C
     */
    public String getDecisionTime() {
        // Returns null if no decision has ever been stored.
        return storage.getValue(TC_DECISION_TIME_KEY).getString().orNull();
    }

    /**
     * Return time of decision made about T&C as a long value
     *
     * @return time of decision made about T&C
     */
    public long getDecisionTimeLong() {
        // Returns 0 if no decision has ever been stored.
        return storage.getValue(TC_DECISION_TIME_KEY_LONG).getLong().or((long) 0);
    }

    /**
     * Sets time of decision made about T&C
     *
     * @param timestamp time of the decision
     */
    public void setDecisionTime(@NotNull final Date timestamp) {
        // Both keys are written from the same Date, so the string and long forms always describe
        // one moment.
        storage.setValue(TC_DECISION_TIME_KEY, StorageValue.fromString(DATE_FORMAT.format(timestamp)));
        storage.setValue(TC_DECISION_TIME_KEY_LONG, StorageValue.fromDate(timestamp));
    }

    /**
     * Get the current TC state from agent's perspective.
     *
     * @return the current TC state
     */
    public synchronized AgentTcState getAgentTcState() {
        // Getter and setter both lock this instance; a read followed by a write by a caller is two
        // separate locked calls.
        final int value = storage.getValue(TC_AGENT_STATE).getInteger().or(0);
        // Missing values and unrecognised integers both map to BEFORE_TC_STATUS_KNOWN.
        return AgentTcState.fromIntOrDefault(value, AgentTcState.BEFORE_TC_STATUS_KNOWN);
    }

    /**
     * Set the current TC state from agent's perspective
     *
     * @param newState The new state
     */
    public synchronized void setAgentTcState(final AgentTcState newState) {
        storage.setValue(TC_AGENT_STATE, StorageValue.fromInt(newState.getIntValue()));
    }

    /**
     * Is TC pending for decision
     *
     * @return Is TC pending for decision
     */
    public boolean isTcPending() {
        final TcState tcState = getState();
        return tcState == TcState.PENDING_FOR_ACCEPTANCE;
    }

    /**
     * Is there no T&C or is it accepted by the user
     *
     * @return true if there is no T&C or it is accepted
     */
    public boolean isTcAccepted() {
        // NO_TC counts as accepted, so a device without T&C passes this check.
        return getState() == TcState.NO_TC || getState() == TcState.ACCEPTED;
    }
}
