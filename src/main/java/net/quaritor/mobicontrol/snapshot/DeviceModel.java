/*
 * Adds the device model from OsVersion to full snapshots under the Model key, while partial
 * snapshots leave it out.
 */
package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.OsVersion;

public class DeviceModel implements SnapshotItem{

	public static final String NAME = "Model";

	@Override
	public void add(KeyValueString items) {
		items.addString(NAME, OsVersion.getModel());
		
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

}
