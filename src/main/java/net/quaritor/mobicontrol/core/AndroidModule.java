package net.quaritor.mobicontrol.core;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import net.quaritor.mobicontrol.module.Id;

/**
 * The Android system services the agent injects.
 */
@Id("android")
public class AndroidModule extends AbstractModule {
    @Override
    protected void configure() {
    }

    @Provides
    ActivityManager provideActivityManager(final Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Provides
    AlarmManager provideAlarmManager(final Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Provides
    DevicePolicyManager provideDevicePolicyManager(final Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Provides
    PackageManager providePackageManager(final Context context) {
        return context.getPackageManager();
    }

    @Provides
    LocalBroadcastManager provideLocalBroadcastManager(final Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
