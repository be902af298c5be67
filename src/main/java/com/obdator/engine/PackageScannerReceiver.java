/*
 * Handles package-added broadcasts. It first finishes a quarantine restore that was waiting for
 * this package, using the preferences that Quarantine.restoreApp wrote. It then clears those
 * preferences and, if the install shield setting is on, scans the package on a worker thread. The
 * worker notifies listeners at start, on detection and at completion, and then starts the
 * protection service.
 */
package com.obdator.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Responsible for handling installed APKs
 * 
 */
public class PackageScannerReceiver extends BroadcastReceiver 
{
	/**
	 * Set by onReceive before the thread starts and read by scanPackage on that thread.
	 */
	Context m_context;
	String m_packageName;
	
	/**
	 * Scan the installed package
	 */
	private Runnable scanPackage = new Runnable() 
	{
		@Override
		public void run() 
		{
			// The package name serves as the display label unless the label lookup below succeeds.
			String packageDisplayName = m_packageName;
			
			try
			{
				PackageManager pm = m_context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(m_packageName, 0);
				
				// The label is cast to String, so a non-String label raises ClassCastException and
				// the package name stays.
				packageDisplayName = (String) pm.getApplicationLabel(pi.applicationInfo);
			}
			catch (ClassCastException ex)
			{
				// keep the package name as the display name
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				// do nothing
			}
			
			ActiveProtection.tellListenersAboutInstallShieldScanningPackage(m_packageName, packageDisplayName);
			
			try
			{
				if (Definitions.defSetEmpty(m_context))
				{
					Definitions.updateDefinitions(m_context);
				}
				
				// A detection event is sent only if scanPackage reports a hit and a stored record
				// exists. The completion notice is sent either way.
				if (Scanner.scanPackage(m_context, m_packageName))
				{
					MalwareFoundItemApp detectedApp = MalwareFoundAppList.getByPackageName(m_context, m_packageName);
					if (detectedApp != null)
					{
						ActiveProtection.tellListenersAboutInstallShieldDetection(m_packageName, packageDisplayName, detectedApp.getDefinitionID());
					}
				}
			}
			catch (Exception ex)
			{
				Logging.e("PackageScannerReceiver: Background def update of empty defs failed - unable to scan with empty defs", ex);
			}
			finally
			{
				ActiveProtection.tellListenersAboutInstallShieldScanComplete(m_packageName, packageDisplayName);
				// In finally, so the service is started after every scan, including failed ones.
				ActiveProtectionService.startService(m_context);
			}
		}
	};

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Logging.i("Package installed: " + intent.getDataString());
		// Takes the text after the first colon, so "package:com.example.app" gives
		// "com.example.app". With no colon, indexOf returns -1 and the whole string is used.
		String packageName = intent.getDataString().substring(intent.getDataString().indexOf(":") + 1);
		
		m_context = context;
		m_packageName = packageName;
		
		// Check to see if this is being restored from the quarantine list
		String restorePackageName = AppPreferencesEngine.getStringPreference(context, 
				"PREF_RESTORE_PACKAGE_NAME", 
				"");
		
		// The comparison ignores case. When it matches, the quarantine entry and the temporary
		// package file left by the restore are removed.
		if (packageName.equalsIgnoreCase(restorePackageName)) 
		{
			Logging.d("RestoringPackage: " + restorePackageName);
			
			String restoreFilePath = AppPreferencesEngine.getStringPreference(context, 
					"PREF_RESTORE_QRT_FILEPATH", 
					"");
			
			QuarantineItem restoredItem = Quarantine.get(restoreFilePath);
			if (restoredItem != null)
			{
				Quarantine.delete(restoredItem);
			}
			
			String restoreTempName = AppPreferencesEngine.getStringPreference(m_context, 
					"PREF_RESTORE_QRT_TEMPNAME", 
					"");
			
			new File(restoreTempName).delete();
			
			Logging.i("Quarantine item removed: " + restoreFilePath);
		}
			
		// Cleared for every added package, so a pending restore marker lasts only until the next
		// package is added.
		AppPreferencesEngine.setStringPreference(context, 
				"PREF_RESTORE_PACKAGE_NAME", 
				"");
		
		AppPreferencesEngine.setStringPreference(m_context, 
				"PREF_RESTORE_QRT_FILEPATH", 
				"");
		
		if (ActiveProtection.getInstallShieldEnabled(context)) 
		{
			Thread th = new Thread(scanPackage);
			th.start();
		}
	}
}
