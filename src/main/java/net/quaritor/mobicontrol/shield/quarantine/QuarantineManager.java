/*
 * Wraps the engine's static Quarantine API using the injected Android context. It starts
 * quarantine and restore for single items by wrapping each one in a one-element list. Its lookups
 * first refresh the engine's quarantine list and then scan it by index, matching on malware type
 * and on either the package name or the original file path. clear empties the engine quarantine
 * directly.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.RestoreDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

public class QuarantineManager {
    private final Context context;

    @Inject
    public QuarantineManager(Context context) {
        // The context is checked here because every engine start call depends on it.
        Assert.notNull(context, "context parameter can't be null.");

        this.context = context;
    }

    public void startQuarantine(MalwareFoundItem malwareFoundItem, QuarantineDelegate quarantineDelegate) {
        // The engine takes a list, so Arrays.asList wraps the single item. Progress and results
        // reach the caller through the delegate.
        com.obdator.engine.Quarantine.startQuarantine(context, quarantineDelegate, Arrays.asList(malwareFoundItem));
    }

    public void startRestore(QuarantineItem quarantineItem, RestoreDelegate restoreDelegate) {
        com.obdator.engine.Quarantine.startRestore(context, restoreDelegate, Arrays.asList(quarantineItem));
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public List<QuarantineItem> findApplications() {
        return findAll(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                return quarantineItem.getMalwareFoundType() == MalwareFoundType.InstalledApp;
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public List<QuarantineItem> findFiles() {
        return findAll(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                return quarantineItem.getMalwareFoundType() == MalwareFoundType.File;
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public QuarantineItem findApplication(String applicationPackage) {
        // Null or empty package names are rejected before the quarantine is refreshed and scanned.
        Assert.hasLength(applicationPackage, "applicationPackage parameter can't be null or empty.");

        return find(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                // An entry matches only if both the type and the exact package name agree, so a
                // file entry with the same text does not match.
                return (quarantineItem.getMalwareFoundType() == MalwareFoundType.InstalledApp)
                        && quarantineItem.getPackageName().equals(applicationPackage);
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public QuarantineItem findFile(String originalFilePath) {
        // Null or empty paths are rejected before the scan starts.
        Assert.hasLength(originalFilePath, "originalFilePath parameter can't be null or empty.");

        return find(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                // The comparison is an exact string match on the path the file had before it was
                // quarantined.
                return (quarantineItem.getMalwareFoundType() == MalwareFoundType.File)
                        && quarantineItem.getOriginalFilePath().equals(originalFilePath);
            }
        });
    }

    public void clear() {
        // This calls the engine without refreshing it first.
        com.obdator.engine.Quarantine.clear();
    }

    /**
     * Refreshes the engine list and then walks it from index 0, stopping at the first match. If
     * nothing matches, it returns null, which callers must handle.
     */
    private static QuarantineItem find(Predicate<QuarantineItem> itemPredicate) {
        // The refresh has to come before size() and get(i), so that the scan sees the current
        // quarantine contents.
        com.obdator.engine.Quarantine.refresh();
        QuarantineItem item = null;
        for (int i = 0; i < com.obdator.engine.Quarantine.size(); i++) {
            QuarantineItem candidate = com.obdator.engine.Quarantine.get(i);
            if (itemPredicate.apply(candidate)) {
                item = candidate;
                break;
            }
        }
        return item;
    }

    /**
     * Refreshes and then scans the whole list, returning a new list in engine order. The list is
     * empty, never null, when nothing matches.
     */
    private static List<QuarantineItem> findAll(Predicate<QuarantineItem> itemPredicate) {
        com.obdator.engine.Quarantine.refresh();
        List<QuarantineItem> matched = new ArrayList<>();
        for (int i = 0; i < com.obdator.engine.Quarantine.size(); i++) {
            QuarantineItem quarantineItem = com.obdator.engine.Quarantine.get(i);
            if (itemPredicate.apply(quarantineItem)) {
                matched.add(quarantineItem);
            }
        }
        return matched;
    }
}
