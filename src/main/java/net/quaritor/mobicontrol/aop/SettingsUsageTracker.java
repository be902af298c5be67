package net.quaritor.mobicontrol.aop;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The settings keys read while it tracks.
 */
public class SettingsUsageTracker {
    private final Set<StorageKey> readKeys = Collections.synchronizedSet(new HashSet<StorageKey>());

    public void keyRead(final StorageKey key) {
        readKeys.add(key);
    }

    public boolean wasRead(final StorageKey key) {
        return readKeys.contains(key);
    }
}
