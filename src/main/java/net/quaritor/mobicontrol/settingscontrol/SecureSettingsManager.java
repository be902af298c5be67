package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * The <code>SecureSettingsManager</code> writes values to secure settings. Note: The secure settings are listed here: <a href=
 * "http://developer.android.com/reference/android/provider/Settings.Secure.html">http://developer.android.com/reference/android/provider/Settings.Secure.html</a>
 */
public class SecureSettingsManager {

    Context context;
    Logger logger;

    @Inject
    public SecureSettingsManager(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Writes a value to secure settings specified by the key
     */
    public boolean writeSecureSetting(String command, String value) {
        logger.debug("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", command, value);
        // The provider's result is passed back unchanged; false means the value was not stored
        // under this name.
        boolean result = Settings.Secure.putString(context.getContentResolver(), command, value);
        logger.debug("[SecureSettingsManager][writeSecureSetting] command: %s result: %s", command, result);
        return result;
    }

    /**
     * Writes to System Setting group
     */
    public boolean writeSystemSetting(String command, String value) {
        logger.debug("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", command, value);
        boolean result = Settings.System.putString(context.getContentResolver(), command, value);
        logger.debug("[SecureSettingsManager][writeSecureSetting] command: %s result: %s", command, result);
        return result;
    }
    
    /**
     * Writes a name/value pair to the settings provider at the given content URI.
     */
    public boolean writeSetting(String uri, String command, String value) {
        // Returns true once insert returns without throwing; the row URI that insert yields is not
        // examined.
        logger.debug("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", command, value);
        // These are the column names that SettingsObserver reads back, so a row written here is
        // seen by the observer on the same URI.
        final String NAME = "name";
        final String VALUE = "value";
        Uri saveUri = Uri.parse(uri);
        ContentValues values = new ContentValues();
        values.put(NAME, command);
        values.put(VALUE, value);
        context.getContentResolver().insert(saveUri, values);
        return true;
    }
}
