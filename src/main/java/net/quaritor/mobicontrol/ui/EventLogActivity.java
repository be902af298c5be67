/*
 * Shows the event log screen by setting its layout; the activity holds no state and adds no other
 * logic.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.quaritor.mobicontrol.common.R;

public class EventLogActivity extends FragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_log_activity);
    }
}
