package com.obdator.engine;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The engine's settings, kept in the application's default shared preferences, where
 * ActiveProtectionService watches them.
 */
public class AppPreferencesEngine
{
    private AppPreferencesEngine()
    {
    }

    public static String getStringPreference(Context context, String key, String defaultValue)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setStringPreference(Context context, String key, String value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPreference(Context context, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    protected static void setBooleanPreference(Context context, String key, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
