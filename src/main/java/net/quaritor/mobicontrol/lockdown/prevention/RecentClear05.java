/*
 * Opens this screen in the chain that sends each step's task to the back, then starts
 * RecentClear06.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear05 extends RecentClearBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear06.class);
    }
}
