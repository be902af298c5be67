/*
 * Opens this screen in the chain that sends each step's task to the back, then starts
 * RecentClear17.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear16 extends RecentClearBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear17.class);
    }
}
