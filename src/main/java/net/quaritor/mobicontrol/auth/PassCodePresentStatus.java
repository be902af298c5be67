package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Snapshot item that reports under "PasscodePresent" whether the pass code manager finds a
 * password set on the device.
 */
public class PassCodePresentStatus implements SnapshotItem {

    public static final String NAME = "PasscodePresent";

    private final PassCodeManager passCodeManager;

    @Inject
    public PassCodePresentStatus(final PassCodeManager passCodeManager) {
        this.passCodeManager = passCodeManager;
    }

    @Override
    public void add(final KeyValueString items) throws SnapshotItemException {
        items.addBoolean(NAME, passCodeManager.isPasswordExist());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
