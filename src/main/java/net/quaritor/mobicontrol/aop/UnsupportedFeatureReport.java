package net.quaritor.mobicontrol.aop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The report of the keys of a settings section that a feature processor did not read while it
 * applied: one message for each such key.
 */
public abstract class UnsupportedFeatureReport {
    private final String sectionName;
    private final String messageFormat;

    protected UnsupportedFeatureReport(final String sectionName, final String messageFormat) {
        this.sectionName = sectionName;
        this.messageFormat = messageFormat;
    }

    public Set<String> getSectionNames() {
        return Collections.singleton(sectionName);
    }

    public SettingsUsageTracker getTracker() {
        return new SettingsUsageTracker();
    }

    public List<String> getMessages(final Map<String, Set<String>> unusedKeys) {
        final List<String> messages = new ArrayList<String>();
        final Set<String> keys = unusedKeys.get(sectionName);
        if (keys != null) {
            for (final String key : keys) {
                messages.add(String.format(messageFormat, key));
            }
        }
        return messages;
    }
}
