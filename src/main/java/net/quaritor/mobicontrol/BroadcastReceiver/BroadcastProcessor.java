package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a broadcast the agent received.
 */
public interface BroadcastProcessor {
    void onProcess(Context context, Intent intent);
}
