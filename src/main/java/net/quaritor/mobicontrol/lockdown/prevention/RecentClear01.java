package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear01 extends RecentClearBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNext(RecentClear02.class);
    }
}
