/*
 * Opens this screen in the chain that sends each step's task to the back, then starts
 * RecentClear12.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear11 extends RecentClearBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear12.class);
    }
}
