/*
 * Adds the device manufacturer to snapshots under the OEM key and writes the value to the debug
 * log.
 */
package net.quaritor.mobicontrol.snapshot;

import android.util.Log;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.OsVersion;

public class DeviceManufactureName implements SnapshotItem {

    public static final String NAME = "OEM";

    @Override
    public void add(KeyValueString items) {
        String manufacturer = OsVersion.getManufacturerName();
        items.addString(NAME, manufacturer);
        Log.d("soti", "[DeviceManufactureName] Build.MANUFACTURER=" + manufacturer);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Included in partial snapshots as well as in full ones.
        return true;
    }

}
