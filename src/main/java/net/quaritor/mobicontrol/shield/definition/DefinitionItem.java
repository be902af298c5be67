/*
 * Adds the antivirus definitions state to device snapshots. The version string comes from the
 * manager's stored preference, and the last update time comes from settings storage as epoch
 * milliseconds.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class DefinitionItem implements SnapshotItem {
    public static final String NAME = "AntivirusDefinitions";

    private final DefinitionManager definitionManager;
    private final DefinitionStorage definitionStorage;

    @Inject
    public DefinitionItem(DefinitionManager definitionManager, DefinitionStorage definitionStorage) {
        this.definitionManager = definitionManager;
        this.definitionStorage = definitionStorage;
    }

    @Override
    public void add(KeyValueString items) {
        items.addString("AntivirusDefinitionsVersion", definitionManager.getDefinitionsVersion());
        // If no update has been recorded, storage returns a date built from 0, so this writes 0
        // rather than failing.
        items.addLong("AntivirusDefinitionsLastUpdate", definitionStorage.getLastDefinitionsUpdateDate().getTime());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returns false, so these values are not needed for a partial snapshot.
        return false;
    }
}
