/*
 * Changes the system-wide locale by reflection. The target is first checked against the language
 * codes of all available locales. Then the default activity manager object is obtained from
 * ActivityManagerNative.getDefault, its current Configuration is read, userSetLocale and locale
 * are set, and the result is pushed back through updateConfiguration. The steps must run in that
 * order: get, modify, update. Reflection failures are thrown to the caller unchanged.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.locale;

import android.content.res.Configuration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.MobiControlException;

public  class LocaleChange {

    public static void changeLocale(final String targetLocaleAsString)
                    throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
                    InvocationTargetException, NoSuchFieldException, IllegalLocaleMobiControlException {

        // Only bare language codes are collected, so "en" passes the check but "en_US" fails,
        // since "en_us" is not a language code.
        List<String> supportedLocales = new ArrayList<String>();
        for (Locale l : Locale.getAvailableLocales()) {
            supportedLocales.add(l.getLanguage().toLowerCase());
        }

        // A null, blank or unsupported value is rejected before any reflection is attempted.
        if (targetLocaleAsString == null || "".equals(targetLocaleAsString.trim())
                        || !supportedLocales.contains(targetLocaleAsString.toLowerCase()))
            throw new IllegalLocaleMobiControlException();

        Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
        // getDefault gives the IActivityManager, which holds the configuration calls on SDK 35.
        Class activityManager = Class.forName("android.app.IActivityManager");

        Object activityManagerInstance = getDefaultActivityManager(activityManagerNative);

        Configuration configuration = getConfiguration(activityManagerInstance, activityManager);

        modifyConfigurationToUseTargetLocale(configuration, targetLocaleAsString);

        changeLocaleConfiguration(activityManagerInstance, configuration, activityManager);
    }

    private static void changeLocaleConfiguration(Object activityManagerInstance,
                    Configuration configuration, Class activityManagerInterface)
                    throws NoSuchMethodException, IllegalAccessException,
                    InvocationTargetException {
        // The method is looked up on the interface class and invoked on the object that getDefault
        // returned.
        Method updateConfiguration = activityManagerInterface.getMethod("updateConfiguration", Configuration.class);

        updateConfiguration.setAccessible(true);
        updateConfiguration.invoke(activityManagerInstance, configuration);
    }

    private static void modifyConfigurationToUseTargetLocale(Configuration configuration,
                    final String targetLocaleAsString) throws NoSuchFieldException,
                    IllegalAccessException {
        // getField finds only public fields, so NoSuchFieldException propagates if this field is
        // not public or does not exist.
        Field field = configuration.getClass().getField("userSetLocale");
        field.setBoolean(configuration, true);

        // The Locale constructor lowercases the language, so "EN" gives the same locale as "en".
        configuration.locale = new Locale(targetLocaleAsString);
    }

    private static Configuration getConfiguration(Object activityManagerInstance,
                    Class activityManagerInterface) throws NoSuchMethodException,
                    IllegalAccessException, InvocationTargetException {
        Method getConfiguration = activityManagerInterface.getMethod("getConfiguration");
        getConfiguration.setAccessible(true);

        return (Configuration) getConfiguration.invoke(activityManagerInstance);
    }

    private static Object getDefaultActivityManager(Class activityManagerNative)
                    throws NoSuchMethodException, IllegalAccessException,
                    InvocationTargetException {
        Method getDefault = activityManagerNative.getMethod("getDefault");
        getDefault.setAccessible(true);

        // The class is passed as the invoke target; Method.invoke ignores this argument when the
        // method is static.
        return getDefault.invoke(activityManagerNative);
    }

    /**
     * Thrown by changeLocale for a null, blank or unsupported target locale.
     */
    public static final class IllegalLocaleMobiControlException extends MobiControlException {

    }

}
