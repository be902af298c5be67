/*
 * Opens this screen in the chain that sends each step's task to the back, then starts
 * RecentClear14.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear13 extends RecentClearBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear14.class);
    }
}
