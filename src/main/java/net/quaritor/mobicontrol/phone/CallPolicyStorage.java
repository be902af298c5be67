/*
 * Builds a CallPolicy from the CallBlocking settings section. It reads integer modes, a bit-flag
 * Notify value, and numbered number keys. Numbered keys are read in order until the first one
 * missing. Each number is rewritten into the regex form that CallPolicy matches against.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class CallPolicyStorage {
    public static final String SECTION_CALL_BLOCKING = "CallBlocking";

    @VisibleForTesting
    static final String INCOMING_NUMBER_KEY_STR = "InNumber";
    @VisibleForTesting
    static final String OUTGOING_NUMBER_KEY_STR = "OutNumber";
    @VisibleForTesting
    static final StorageKey INCOMING_MODE_KEY = new StorageKey(SECTION_CALL_BLOCKING, "IncomingMode");
    @VisibleForTesting
    static final StorageKey OUTGOING_MODE_KEY = new StorageKey(SECTION_CALL_BLOCKING, "OutgoingMode");
    @VisibleForTesting
    static final StorageKey NOTIFY_KEY = new StorageKey(SECTION_CALL_BLOCKING, "Notify");

    /**
     * Bit flags in the Notify value. For example, Notify=3 sets both, 1 only the user, and 2 only
     * the server.
     */
    private static final int NOTIFY_USER_FLAG = 1;
    private static final int NOTIFY_SERVER_FLAG = 2;

    private final SettingsStorage settingsStorage;

    @Inject
    public CallPolicyStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public CallPolicy getPolicy() {
        final CallPolicy callPolicy = new CallPolicy();

        // A missing mode reads as 0, which is neither black-list nor white-list, so that direction
        // allows every call.
        callPolicy.setIncomingMode(readMode(INCOMING_MODE_KEY));
        callPolicy.setOutgoingMode(readMode(OUTGOING_MODE_KEY));

        callPolicy.setIncomingNumbers(getNumbers(INCOMING_NUMBER_KEY_STR));
        callPolicy.setOutgoingNumbers(getNumbers(OUTGOING_NUMBER_KEY_STR));

        callPolicy.setNotifyUser((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_USER_FLAG) != 0);
        callPolicy.setNotifyServer((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_SERVER_FLAG) != 0);

        return callPolicy;
    }

    /**
     * Grep all the numbers from the settings storage available.
     * Do nothing if none is found.
     * Reading stops at the first missing index in the numbering.
     */
    @VisibleForTesting
    List<String> getNumbers(final String keyStr) {
        final List<String> result = new ArrayList<>();
        // Keys are numbered from 1, as in InNumber1, InNumber2 and so on. A gap stops the scan, so
        // InNumber3 is never read if InNumber2 is missing.
        int counter = 1;
        // Starts non-null only so the loop body runs at least once.
        String read = "";

        while (read != null) {
            read = readValueOrDefault(new StorageKey(SECTION_CALL_BLOCKING, keyStr + counter), null);

            // Order matters: literal dots are removed before "?" becomes ".", so the new wildcard
            // dots survive. Example: "+1-555-12?4*" becomes "155512.4.*".
            if (read != null) {
                //have to convert it to regular expressions pattern
                result.add(read.replace(".", "").replace("-", "").replace("+", "").replace("?", ".").replace("*", ".*"));
            }
            counter++;
        }
        return result;
    }

    private int readMode(final StorageKey key) {
        return readValueOrDefault(key, 0);
    }

    private int readValueOrDefault(final StorageKey key, final int defaultValue) {
        // A missing key, or a value that is not an integer, yields the default.
        return settingsStorage.getValue(key).getInteger().or(defaultValue);
    }

    private String readValueOrDefault(final StorageKey key, final String defaultValue) {
        StorageValue value = settingsStorage.getValue(key);
        // A null default goes through orNull(), so a missing key returns null, which getNumbers
        // uses as its stop signal.
        return defaultValue == null ? value.getString().orNull() : value.getString().or(defaultValue);
    }
}
