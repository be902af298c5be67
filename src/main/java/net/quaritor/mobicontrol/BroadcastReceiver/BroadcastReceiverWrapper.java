package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A receiver that hands each broadcast to {@link #onProcess} on the spot; a failure is logged
 * rather than taking the process down.
 */
public abstract class BroadcastReceiverWrapper extends BroadcastReceiver implements BroadcastProcessor {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            onProcess(context, intent);
        } catch (RuntimeException e) {
            Log.e("soti", String.format("[%s][onReceive] failed on %s", getClass().getName(), intent), e);
        }
    }
}
