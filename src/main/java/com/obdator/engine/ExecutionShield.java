/*
 * Watches which app is in the foreground and scans it for malware when it comes to the front.
 * start launches a polling thread, and stop clears the active flag and the thread reference so the
 * loop ends at its next check. Each pass reads preferences. With "ild" set, it signals a lockdown
 * reinstate whenever a package other than the phone app is on top and polls every 100 ms.
 * Otherwise, when the execution shield preference is on, it passes the top package to checkPackage
 * and polls every 2 s. checkPackage remembers the last package seen, so an app is scanned only
 * when it newly reaches the front.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * executable execution shield implementation
 */
class ExecutionShield
{
  /**
   * Static and so shared across instances; read and written only through the static synchronized
   * accessors below.
   */
  private static String m_currentPackage = null;
  private volatile boolean m_isMonitorActive = false;
  private Context m_context = null;
  /**
   * The loop compares this with its own thread, so a thread whose reference was cleared or
   * replaced ends its loop.
   */
  private volatile Thread m_task = null;

  ExecutionShield(Context context)
  {
    m_context = context;
  }

  /**
   * Scans only when the package changes, ignoring case. Seeing A, A, then B scans A once and then
   * B. A null package causes no scan but still resets the stored value, so returning to A after
   * this app was on top scans A again.
   */
  private boolean checkPackage(String currentPkg, Context context)
  {
    boolean isThreat = false;
    if (currentPkg != null && !currentPkg.equalsIgnoreCase(getCurrentPackage()))
    {
      isThreat = doMalwareCheck(m_context, currentPkg);
    }

    setCurrentPackage(currentPkg);

    return isThreat;
  }

  /**
   * performs a malware check on the specified package.
   *
   * @param packageName The specified package.
   * @return true if it was detected as a threat, false otherwise.
   */
  public static boolean doMalwareCheck(final Context context, final String packageName)
  {
    boolean isThreat = false;
    // Skips null packages, an empty definition set and this app's own package before checking the
    // temporary ignore list.
    if (packageName != null && !Definitions.defSetEmpty(context) && !packageName.equals(context.getApplicationInfo().packageName))
    {
      if (!TemporaryMalwareIgnoreList.isIgnored(context, packageName))
      {
        Logging.d("Execution shield scanning: " + packageName);
        if (Scanner.scanPackage(context, packageName))
        {
          isThreat = true;
          String packageLabel = packageName;
          try
          {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // The label falls back to the package name if the package is gone or its label is not
            // a String.
            packageLabel = (String) pm.getApplicationLabel(pi.applicationInfo);
          }
          catch (PackageManager.NameNotFoundException ex)
          {
          }
          catch (ClassCastException ex)
          {
          }

          // The result is true after any positive scan, but listeners are told only when the
          // found-app list has an entry holding the definition id.
          MalwareFoundItemApp found = MalwareFoundAppList.getByPackageName(context, packageName);
          if (found != null)
          {
            ActiveProtection.tellListenersAboutExecutionShieldDetection(context, packageName, packageLabel, found.getDefinitionID());
          }
        }
      }
      else
      {
        Logging.d("Execution shield ignored: " + packageName);
      }
    }

    return isThreat;
  }

  public static String getActivePackage(Context context)
  {
    String currentPackageName = null;
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Asks for just the top task. This app's own package is reported as null, so it is never
    // scanned.
    List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
    if (!taskInfoList.isEmpty())
    {
      ComponentName name = taskInfoList.get(0).topActivity;
      currentPackageName = name.getPackageName();

      if (currentPackageName.equals(context.getPackageName()))
      {
        currentPackageName = null;
      }
    }
    return currentPackageName;
  }

  private static synchronized String getCurrentPackage()
  {
    return m_currentPackage;
  }

  private static synchronized void setCurrentPackage(String pkg)
  {
    m_currentPackage = pkg;
  }

  public boolean isMonitorActive()
  {
    return m_isMonitorActive;
  }

  public synchronized void start()
  {
    // Does nothing while a polling thread is already recorded. The flag is set before the thread
    // starts so its first loop check passes.
    if (m_task == null)
    {
      // Polls the foreground package while the monitor is active.
      Runnable monitor = new Runnable()
      {
        @Override
        public void run()
        {
          // After stop and then start, the older thread sees that m_task now points at a different
          // thread and exits, so only one thread keeps polling.
          while (isMonitorActive() && m_task == Thread.currentThread())
          {
            String activePackage = null;
            boolean shouldSleep = true;

            // Do an ILD scan if ILD mode is enabled.
            if (AppPreferencesEngine.getBooleanPreference(m_context, "ild"))
            {
              activePackage = getActivePackage(m_context);
              if (activePackage != null && !activePackage.equalsIgnoreCase("com.android.phone"))
              {
                LockdownWatcher.tellListenersAboutLockdownReinstate(m_context);
              }
              shouldSleep = false;
            }
            else
            {
              if (AppPreferencesEngine.getBooleanPreference(m_context, "PREF_SHIELDS_EXECUTION")) // If the Execution Shield option is enabled.
              {
                if (activePackage == null)
                {
                  // Get the package name of the active application.
                  activePackage = getActivePackage(m_context);
                }
                checkPackage(activePackage, m_context);
              }
              shouldSleep = true;
            }

            if (shouldSleep)
            {
              try
              {
                Thread.sleep(2000);
              }
              catch (InterruptedException e)
              {
              }
            }
            else
            {
              try
              {
                // Sleep 0.1 second, then check again.
                Thread.sleep(100);
              }
              catch (InterruptedException e)
              {
              }
            }
          }
        }
      };

      m_isMonitorActive = true;
      m_task = new Thread(monitor);
      m_task.start();
    }
  }

  public synchronized void stop()
  {
    if (m_task != null)
    {
      // The thread is not interrupted, so it exits only after its current sleep of up to 2 s ends.
      m_isMonitorActive = false;
      m_task = null;
    }
  }
}
