package com.obdator.engine;

import android.content.Context;

/**
 * The secure web browsing switch: while it is on, visited addresses are checked against the
 * definitions.
 */
public class SecureWebBrowsing
{
    static final String PREF_SECURE_WEB_BROWSING = "PREF_SECURE_WEB_BROWSING";

    private SecureWebBrowsing()
    {
    }

    public static boolean getEnabled(Context context)
    {
        return AppPreferencesEngine.getBooleanPreference(context, PREF_SECURE_WEB_BROWSING);
    }

    public static void setEnabled(Context context, boolean enabled)
    {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SECURE_WEB_BROWSING, enabled);
    }
}
