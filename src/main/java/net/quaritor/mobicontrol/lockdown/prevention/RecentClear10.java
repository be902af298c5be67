package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear10 extends RecentClearBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear11.class);
    }
}
