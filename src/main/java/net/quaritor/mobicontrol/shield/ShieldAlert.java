package net.quaritor.mobicontrol.shield;

import android.os.Bundle;

/**
 * An anti-malware alert waiting to be shown: its kind and its details.
 */
public class ShieldAlert {

    private final long id;
    private final Bundle extras;

    public ShieldAlert(final long id, final Bundle extras) {
        this.id = id;
        this.extras = extras;
    }

    public long getId() {
        return id;
    }

    public Bundle getExtras() {
        return extras;
    }
}
