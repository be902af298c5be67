package com.obdator.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rests the execution monitor while the screen is off, when no application can be brought to the
 * foreground, and starts it again when the screen comes on.
 */
public class EngineScreenReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean monitorWanted = ActiveProtection.getExecutionShieldEnabled(context)
                || AppPreferencesEngine.getBooleanPreference(context, "ild");

        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            Logging.d("Screen off, execution monitor paused");
            ActiveProtection.stopExecutionMonitor();
        }
        else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && monitorWanted)
        {
            Logging.d("Screen on, execution monitor resumed");
            ActiveProtection.startExecutionMonitor(context);
        }
    }
}
