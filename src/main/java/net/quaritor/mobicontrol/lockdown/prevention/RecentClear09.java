/*
 * Opens this screen in the chain that sends each step's task to the back, then starts
 * RecentClear10.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear09 extends RecentClearBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear10.class);
    }
}
