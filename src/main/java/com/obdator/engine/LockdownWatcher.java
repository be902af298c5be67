package com.obdator.engine;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the application, by a broadcast to its own package, that another application came to the
 * foreground while the lockdown is on, so that the lockdown is brought back.
 */
public class LockdownWatcher
{
    public static final String ACTION_LOCKDOWN_REINSTATE = "com.obdator.engine.LOCKDOWN_REINSTATE";

    private LockdownWatcher()
    {
    }

    public static void tellListenersAboutLockdownReinstate(Context context)
    {
        Intent intent = new Intent(ACTION_LOCKDOWN_REINSTATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
