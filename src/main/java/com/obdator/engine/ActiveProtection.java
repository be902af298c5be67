package com.obdator.engine;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shield switches, the file system and execution monitors, and the listeners told about shield
 * events. A shield is on only while the master switch is on too.
 */
public class ActiveProtection
{
    static final String PREF_MASTER_SWITCH = "PREF_ACTIVE_PROTECTION_MASTER_SWITCH";
    static final String PREF_SHIELDS_FILE_SYSTEM = "PREF_SHIELDS_FILE_SYSTEM";
    static final String PREF_SHIELDS_EXECUTION = "PREF_SHIELDS_EXECUTION";
    static final String PREF_SHIELDS_INSTALL = "PREF_SHIELDS_INSTALL";
    static final String PREF_SHIELDS_UNKNOWN_SOURCES = "PREF_SHIELDS_UNKNOWN_SOURCES";
    static final String PREF_SHIELDS_USB_DEBUG = "PREF_SHIELDS_USB_DEBUG";

    private static final List<ActiveProtectionListener> m_listeners = new CopyOnWriteArrayList<ActiveProtectionListener>();
    private static FileSystemShield m_fileSystemShield;
    private static ExecutionShield m_executionShield;

    private ActiveProtection()
    {
    }

    private static boolean getShieldEnabled(Context context, String key)
    {
        return AppPreferencesEngine.getBooleanPreference(context, PREF_MASTER_SWITCH)
                && AppPreferencesEngine.getBooleanPreference(context, key);
    }

    public static boolean getFileSystemShieldEnabled(Context context)
    {
        return getShieldEnabled(context, PREF_SHIELDS_FILE_SYSTEM);
    }

    public static boolean getExecutionShieldEnabled(Context context)
    {
        return getShieldEnabled(context, PREF_SHIELDS_EXECUTION);
    }

    public static boolean getInstallShieldEnabled(Context context)
    {
        return getShieldEnabled(context, PREF_SHIELDS_INSTALL);
    }

    public static boolean getUnknownSourcesShieldEnabled(Context context)
    {
        return getShieldEnabled(context, PREF_SHIELDS_UNKNOWN_SOURCES);
    }

    public static boolean getUsbDebugShieldEnabled(Context context)
    {
        return getShieldEnabled(context, PREF_SHIELDS_USB_DEBUG);
    }

    public static void setMasterSwitchEnabled(Context context, boolean enabled)
    {
        AppPreferencesEngine.setBooleanPreference(context, PREF_MASTER_SWITCH, enabled);
    }

    public static void setExecutionShieldEnabled(Context context, boolean enabled)
    {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SHIELDS_EXECUTION, enabled);
    }

    public static void setInstallShieldEnabled(Context context, boolean enabled)
    {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SHIELDS_INSTALL, enabled);
    }

    public static void setFileSystemShieldEnabled(Context context, boolean enabled)
    {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SHIELDS_FILE_SYSTEM, enabled);
    }

    public static synchronized void startFileSystemMonitor(Context context)
    {
        if (m_fileSystemShield == null)
        {
            m_fileSystemShield = new FileSystemShield(context.getApplicationContext());
        }
        m_fileSystemShield.start();
    }

    public static synchronized void stopFileSystemMonitor()
    {
        if (m_fileSystemShield != null)
        {
            m_fileSystemShield.stop();
        }
    }

    public static synchronized void startExecutionMonitor(Context context)
    {
        if (m_executionShield == null)
        {
            m_executionShield = new ExecutionShield(context.getApplicationContext());
        }
        m_executionShield.start();
    }

    public static synchronized void stopExecutionMonitor()
    {
        if (m_executionShield != null)
        {
            m_executionShield.stop();
        }
    }

    /**
     * A listener added twice is told once.
     */
    public static void addListener(Context context, ActiveProtectionListener listener)
    {
        if (listener != null && !m_listeners.contains(listener))
        {
            m_listeners.add(listener);
        }
    }

    public static void tellListenersAboutExecutionShieldDetection(Context context, String packageName, String displayName, String definitionId)
    {
        Logging.i("Execution shield detection: " + packageName);
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.executionShieldDetection(packageName, displayName, definitionId);
        }
    }

    public static void tellListenersAboutInstallShieldScanningPackage(String packageName, String displayName)
    {
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.installShieldScanningPackage(packageName, displayName);
        }
    }

    public static void tellListenersAboutInstallShieldDetection(String packageName, String displayName, String definitionId)
    {
        Logging.i("Install shield detection: " + packageName);
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.installShieldDetection(packageName, displayName, definitionId);
        }
    }

    public static void tellListenersAboutInstallShieldScanComplete(String packageName, String displayName)
    {
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.installShieldScanComplete(packageName, displayName);
        }
    }

    public static void tellListenersAboutFileSystemShieldScanningMemoryCard(String path)
    {
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.fileSystemShieldScanningMemoryCard(path);
        }
    }

    public static void tellListenersAboutFileSystemShieldDetection(MalwareFoundItemFile[] files)
    {
        Logging.i(String.format("File system shield detection: %d files", files.length));
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.fileSystemShieldDetection(files);
        }
    }

    public static void tellListenersAboutFileSystemShieldScanningMemoryCardComplete(String path)
    {
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.fileSystemShieldScanningMemoryCardComplete(path);
        }
    }

    public static void tellListenersAboutUnknownSourcesShieldSettingChanged(boolean safe)
    {
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.unknownSourcesShieldSettingChanged(safe);
        }
    }

    public static void tellListenersAboutUsbDebuggingShieldSettingChanged(boolean safe)
    {
        for (ActiveProtectionListener listener : m_listeners)
        {
            listener.usbDebugShieldSettingChanged(safe);
        }
    }
}
