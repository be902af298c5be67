package net.quaritor.mobicontrol.phone;

import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;

public class CallPolicy {
    /**
     * Mode values are compared exactly. Any other value, including the default 0, makes a
     * direction neither black-list nor white-list.
     */
    private static final int BLACK_LIST = 1;
    private static final int WHITE_LIST = 2;

    /**
     * The last alternative is empty, so the optional prefix can always match. For example, entry
     * "4912" builds "(\+|00|0|)4912", which finds a match in both "+4912..." and "4912...".
     */
    private static final String INTERNATIONAL_PREFIX = "(\\+|00|0|)";

    private final List<String> incomingNumbers = new ArrayList<>();
    private final List<String> outgoingNumbers = new ArrayList<>();

    /**
     * Placeholder numbers for callers without caller ID. A list entry equal to one of them matches
     * every such call.
     */
    @VisibleForTesting
    public static final List<String> UNKNOWN = Arrays.asList("<unknown>", "<restricted>");

    private int incomingMode;
    private int outgoingMode;

    private boolean notifyServer;
    private boolean notifyUser;

    public static CallPolicy empty() {
        return new CallPolicy();
    }

    public boolean isIncomingNumberEmpty() {
        return incomingNumbers.isEmpty();
    }

    public boolean isOutgoingNumberEmpty() {
        return outgoingNumbers.isEmpty();
    }

    /**
     * Replaces the list contents rather than the reference. The list stays final and owned by this
     * object, and later changes to the argument do not affect it.
     */
    public void setIncomingNumbers(final List<String> incomingNumbers) {
        this.incomingNumbers.clear();
        this.incomingNumbers.addAll(incomingNumbers);
    }

    public void setOutgoingNumbers(final List<String> outgoingNumbers) {
        this.outgoingNumbers.clear();
        this.outgoingNumbers.addAll(outgoingNumbers);
    }

    public boolean containsIncomingNumber(final String callNumber) {
        // && binds tighter than ||. An unknown caller matches when the list holds an unknown
        // placeholder. Otherwise the number goes through normal pattern matching. For example,
        // "<restricted>" against the list ["<unknown>"] is true by the first branch.
        return isUnknownNumber(callNumber) && containsIncomingUnknown() || containsNumber(callNumber, incomingNumbers);
    }

    public boolean containsOutgoingNumber(final String callNumber) {
        return isUnknownNumber(callNumber) && containsOutgoingUnknown() || containsNumber(callNumber, outgoingNumbers);
    }

    private boolean containsIncomingUnknown() {
        return containsUnknown(incomingNumbers);
    }

    private boolean containsOutgoingUnknown() {
        return containsUnknown(outgoingNumbers);
    }

    /**
     * Returns true if any entry equals either placeholder. So "<unknown>" in a list also covers
     * "<restricted>" callers.
     */
    private static boolean containsUnknown(final List<String> numbers) {
        boolean found = false;
        for (final String currNumber : numbers) {
            if (UNKNOWN.contains(currNumber)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isUnknownNumber(final String currNumber) {
        return UNKNOWN.contains(currNumber);
    }

    private static boolean containsNumber(
            final String callNumber,
            final List<String> numbers
    ) {
        // A null number never matches, so containsIncomingNumber(null) is false unless it is
        // handled elsewhere first.
        if (callNumber != null) {
            for (final String currNumber : numbers) {
                // either compare fully or partially
                final Pattern p = Pattern.compile(INTERNATIONAL_PREFIX + currNumber);
                // find() is unanchored, so an entry can match anywhere inside the number. Entry
                // "555" matches "0123555999". If the regex misses, PhoneNumberUtils.compare is
                // used as a loose equality fallback.
                final Matcher m = p.matcher(callNumber);
                if (m.find() || PhoneNumberUtils.compare(currNumber, callNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isOutgoingModeBlackList() {
        return outgoingMode == BLACK_LIST;
    }

    public boolean isOutgoingModeWhiteList() {
        return outgoingMode == WHITE_LIST;
    }

    public void setOutgoingMode(final int outgoingMode) {
        this.outgoingMode = outgoingMode;
    }

    public boolean isIncomingModeBlackList() {
        return incomingMode == BLACK_LIST;
    }

    public boolean isIncomingModeWhiteList() {
        return incomingMode == WHITE_LIST;
    }

    public void setIncomingMode(final int incomingMode) {
        this.incomingMode = incomingMode;
    }

    public boolean isNotifyServer() {
        return notifyServer;
    }

    public void setNotifyServer(final boolean notifyServer) {
        this.notifyServer = notifyServer;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(final boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("CallPolicy");
        b.append("{IncomingNumbers=").append(incomingNumbers);
        b.append(", outgoingNumbers=").append(outgoingNumbers);
        b.append(", incomingMode=").append(incomingMode);
        b.append(", outgoingMode=").append(outgoingMode);
        b.append(", notifyServer: ").append(notifyServer).append("; ");
        b.append("notifyUser: ").append(notifyUser).append("; ");
        b.append('}');
        return b.toString();
    }

    @Override
    public boolean equals(final Object o) {
         // Starts true for the same instance, and only compares fields when the other object is a
         // CallPolicy.
         boolean result = this == o;
        if (!result && o instanceof CallPolicy) {
            final CallPolicy that = (CallPolicy) o;
             result = incomingNumbers.equals(that.incomingNumbers)
                    && outgoingNumbers.equals(that.outgoingNumbers)
                    && incomingMode == that.incomingMode
                    && outgoingMode == that.outgoingMode
                    && notifyServer == that.notifyServer
                    && notifyUser == that.notifyUser;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds in the same six fields as equals, using the usual 31 multiplier, so equal policies
        // hash equally.
        int result = incomingNumbers.hashCode();
        result = 31 * result + outgoingNumbers.hashCode();
        result = 31 * result + incomingMode;
        result = 31 * result + outgoingMode;
        result = 31 * result + (notifyServer ? 1 : 0);
        result = 31 * result + (notifyUser ? 1 : 0);
        return result;
    }
}
