/*
 * Opens this screen in the chain that sends each step's task to the back, then starts
 * RecentClear04.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear03 extends RecentClearBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear04.class);
    }
}
