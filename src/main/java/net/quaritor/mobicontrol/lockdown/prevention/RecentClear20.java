/*
 * Ends the chain of screens by sending its own task to the back and then launching KioskActivity
 * in a new task.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;

public class RecentClear20 extends RecentClearBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(KioskActivity.class);
    }
}
