package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastService;

/**
 * A receiver whose broadcasts are handled later, off the main thread: each broadcast goes to
 * {@link BroadcastService}, which hands it to the receiver bound under this class's name.
 */
public abstract class DelayedBroadcastReceiver extends BroadcastReceiver implements BroadcastProcessor {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Intent serviceIntent = new Intent(context, BroadcastService.class);
        serviceIntent.putExtra(BroadcastService.DATA_INTENT, intent);
        serviceIntent.putExtra(BroadcastService.DATA_CLASS_NAME, getClass().getName());
        context.startService(serviceIntent);
    }
}
