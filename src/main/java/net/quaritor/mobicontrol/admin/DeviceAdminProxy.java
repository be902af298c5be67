package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Key;

import net.quaritor.mobicontrol.BaseApplication;

/**
 * The device-admin receiver the manifest names. Android creates it without arguments; it hands
 * each broadcast to the injected {@link Admin} receiver.
 */
public class DeviceAdminProxy extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        BaseApplication.getInjector().getInstance(Key.get(BroadcastReceiver.class, Admin.class)).onReceive(context, intent);
    }
}
