/*
 * Keeps a static, lazily loaded list of quarantine entries read from ".wqf" files in a quarantine
 * directory, and runs background quarantine and restore jobs. startQuarantine and startRestore
 * store the context, delegate and work list under m_sync, acquire a partial wake lock, and start a
 * worker thread. That thread reports start, progress and completion to the delegate, then releases
 * the lock. Methods that touch the item list are synchronized on the class, while delegates and
 * the in-progress flag use m_sync. An app restore saves the package name, quarantine path and
 * temporary file path in preferences so that PackageScannerReceiver can finish it when the package
 * is added.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Quarantine 
{
	private static final String TAG = "WebrootSecurity";
	
	/**
	 * Null until checkLoaded reads the directory. setQuarantinePath sets it back to null so the
	 * next access reloads from the new location.
	 */
	private static ArrayList<QuarantineItem> m_items;
	
	private static boolean m_quarantineInProgress;
	/**
	 * Ends with "/" because file names are appended to it.
	 */
	private static String m_quarantinePath = Environment.getExternalStorageDirectory().getPath() + "/webroot/quarantine/";
	private static Object m_sync = new Object();
	private static Context m_context;
	private static QuarantineItem m_currentQuarantineItem;
	/**
	 * A single wake lock shared by the quarantine and restore jobs. It is created once and
	 * acquired at each start.
	 */
	private static PowerManager.WakeLock m_wakeLock;
	
	// quarantine related
	private static List<MalwareFoundItem> m_toQuarantine;
	private static QuarantineDelegate m_delegate;
	
	private static List<QuarantineItem> m_toRestore;
	private static RestoreDelegate m_restoreDelegate;
	
	private Quarantine(Context context) 
	{
		AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", "");
		AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", "");
	}
	
	/**
	 * Callers hold the class lock. The list is assigned before populating, so populateQuarantine
	 * can clear and fill it.
	 */
	private static void checkLoaded()
	{
		if (m_items == null)
		{
			m_items = new ArrayList<QuarantineItem>();
			populateQuarantine();
		}
	}

	public synchronized static boolean clear()
	{
		checkLoaded();
		
		// Runs backwards because a successful delete removes the entry from m_items. Entries that
		// fail to delete remain, so the result is then false.
		for (int index = m_items.size() - 1; index >= 0; index--)
		{
			delete(m_items.get(index));
		}
		
		return m_items.size() == 0;
	}
	
	public synchronized static boolean delete(QuarantineItem item)
	{
		checkLoaded();
		boolean success = false;
		
		// The entry leaves the list only when its own delete returns true.
		if (item.delete()) 
		{
			m_items.remove(item);
			success = true;
		}
		
		return success;
	}
	
	public synchronized static QuarantineItem get(int index) 
	{
		checkLoaded();
		return m_items.get(index);
	}
	
	public synchronized static QuarantineItem get(String filePath) 
	{
		checkLoaded();
		QuarantineItem found = null;
		
		for (int index = 0; index < m_items.size(); index++)
		{
			// The path match ignores case. The result is null when nothing matches.
			if (m_items.get(index).getQuarantineFilePath().compareToIgnoreCase(filePath) == 0) 
			{
				found = m_items.get(index);
				break;
			}
		}
		
		return found;
	}
	
	public static QuarantineDelegate getQuarantineDelegate()
	{
		synchronized (m_sync)
		{
			return m_delegate;
		}
	}
	
	public synchronized static String getQuarantinePath()
	{
		checkLoaded();
		return m_quarantinePath;
	}
	
	public static RestoreDelegate getRestoreDelegate()
	{
		synchronized (m_sync)
		{
			return m_restoreDelegate;
		}
	}
	
	private static boolean populateQuarantine()
	{
		Log.d(TAG, "Loading quarantine");
		// Cleared first, so refresh does not add duplicate entries.
		m_items.clear();
		boolean rc = false;
		File quarantineDir = new File(m_quarantinePath);
		File[] allFiles;
		
		try
		{
			// listFiles returns null when the directory is missing or unreadable, and the list
			// then stays empty.
			allFiles = quarantineDir.listFiles();
		}
		catch (SecurityException ex)
		{
			return false;
		}
		
		if (allFiles != null) 
		{
			for (int i = 0; i < allFiles.length; i++)
			{
				// Only regular ".wqf" files whose metadata loads become entries. Each entry is
				// built with m_context as last set by a start call.
				if (allFiles[i].isFile() && allFiles[i].getName().endsWith(".wqf"))
				{
					QuarantineItem item = new QuarantineItem(m_context, m_quarantinePath, allFiles[i].getAbsolutePath());
					if (item.getMetadataLoaded())
					{
						m_items.add(item);
					}
				}
			}
		}
		
		Log.d(TAG, String.format("Quarantine loaded, %d entries found", m_items.size()));
		
		return rc;
	}
	
	protected synchronized static QuarantineItem quarantine(MalwareFoundItem item) throws JSONException, IOException
	{
		checkLoaded();
		/* Save the item and its data to quarantine directory */
		QuarantineItem quarantineItem = new QuarantineItem(m_context, m_quarantinePath, item, true);
		/* Add this item to the internal list in the singleton */
		m_items.add(quarantineItem);
		// The returned entry is already in the list, before any postQuarantine call.
		return quarantineItem;
	}
	
	private static boolean quarantineApp(MalwareFoundItemApp app) throws JSONException, IOException
	{
		boolean success = false;
		
		if (m_delegate != null)
		{
			QuarantineItem item = quarantine(app);
			
			if (item != null)
			{	
				// Uninstall is requested, then after one second success means the package is no
				// longer installed. On success postQuarantine runs; otherwise the new quarantine
				// entry is deleted.
				m_delegate.uninstallApp(app, item);
				
				// Give the uninstall request a second before checking
				// whether the package is still installed.
				try 
				{
					Thread.sleep(1000);
				}
				catch (Exception ex)
				{
					// the sleep may be interrupted, ignore
				}
				
				success = (Scanner.packageInstalled(m_context, app.getPackageName()) == false);
				
				if (success)
				{
					item.postQuarantine();
				}
				else
				{
					delete(item);
				}
			}
		}
		else
		{
			Log.w(TAG, "called quarantineApp with delegate set to NULL");
		}
		
		return success;
	}
	
	public static boolean quarantineInProgress()
	{
		synchronized (m_sync)
		{
			return m_quarantineInProgress;
		}
	}
	
	public synchronized static void refresh()
	{
		checkLoaded();
		populateQuarantine();
	}
	
	private static boolean restoreApp(QuarantineItem item) throws IOException 
	{
		boolean success = false;
		
		// The temporary name is the last segment of the original path, so "/data/app/foo.apk"
		// becomes "<external>/download/foo.apk".
		String tempInstallPath = Environment.getExternalStorageDirectory() + "/download/";
		tempInstallPath += item.getOriginalFilePath().substring(item.getOriginalFilePath().lastIndexOf("/") + 1);
		
		// Restore the quarantined file to the temporary install path
		item.restoreFile(tempInstallPath);
		
		// Ignore the app so it is not detected again; this is undone
		// below when no installer was there to take the package
		
		boolean wasIgnoredPreviously = (MalwareIgnoreList.indexOfApp(m_context, item.getPackageName()) != -1);
		boolean shouldRemoveOnFail = false;
		
		// Adds the app to the ignore list only if it was not already there, and records that, so a
		// failure removes only an entry this call added.
		if (!wasIgnoredPreviously) 
		{
			MalwareIgnoreList.add(m_context, item);
			shouldRemoveOnFail = true;
		}
		
		if (m_restoreDelegate != null)
		{
			if (!Scanner.packageInstalled(m_context, item.getPackageName()))
			{
				// The preferences are written before installApp is called, so a package-added
				// broadcast arriving during installation finds them.
				AppPreferencesEngine.setStringPreference(m_context, 
						"PREF_RESTORE_PACKAGE_NAME", 
						item.getPackageName());
				
				AppPreferencesEngine.setStringPreference(m_context, 
						"PREF_RESTORE_QRT_FILEPATH", 
						item.getQuarantineFilePath());
				
				AppPreferencesEngine.setStringPreference(m_context, 
						"PREF_RESTORE_QRT_TEMPNAME", 
						tempInstallPath);
				
				
				m_restoreDelegate.installApp(tempInstallPath, item);
			}
			
			try
			{
				// Waits half a second before checking whether the package is installed.
				Thread.sleep(500);
			}
			catch (Exception ex) 
			{
				// ignore
			}
		}
		else
		{
			Log.w(TAG, "called restoreApp with delegate set to NULL");
		}
		
		success = Scanner.packageInstalled(m_context, item.getPackageName());
		
		// Once installed, the temporary file, the restore preferences and the quarantine entry are
		// all removed.
		if (success) 
		{
			new File(tempInstallPath).delete();
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_PACKAGE_NAME", "");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", "");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_TEMPNAME", "");
			
			delete(item);
		}
		else if (m_restoreDelegate != null)
		{
			// The installer may still wait for the user: the package file, the restore preferences
			// and the ignore entry stay, and PackageScannerReceiver ends the restore once it is added
			Log.d(TAG, "Package install is pending");
		}
		else
		{
			// With no restore delegate, the temporary file and two of the restore preferences are
			// cleared, and the ignore entry is undone only if this call added it.
			new File(tempInstallPath).delete();
			Log.d(TAG, "Package was not installed");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_PACKAGE_NAME", "");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", "");
			
			if (shouldRemoveOnFail) 
			{
				MalwareIgnoreList.removeApp(m_context, item.getPackageName());
			}
		}
		
		return success;
	}
	
	private static boolean restoreFile(QuarantineItem item) throws IOException
	{
		boolean success = false;
		
		// restore the file from quarantine, and add it to ignore list so
		// it does not get detected again
		item.restoreFile(item.getOriginalFilePath());
		// Restores the file to its original path, then ignores and delists it. An exception from
		// restoreFile skips these steps, and doRestore counts it as a failure.
		MalwareIgnoreList.add(m_context, item);
		delete(item);
		success = true;
		
		return success;
	}
	
	public static void setQuarantineDelegate(QuarantineDelegate del) 
	{
		synchronized (m_sync)
		{
			if (del == null || m_quarantineInProgress)
			{
				m_delegate = del;
			}
		}
	}
	
	/**
	 * Resets the list to force a reload. A missing trailing slash is added, so "/x/q" becomes
	 * "/x/q/".
	 */
	public synchronized static void setQuarantinePath(String path)
	{
		m_items = null;
		if (path.endsWith("/")) 
		{
			m_quarantinePath = path;
		}
		else 
		{
			m_quarantinePath = path + "/";
		}
	}
	
	public static void setRestoreDelegate(RestoreDelegate del) 
	{
		synchronized (m_sync)
		{
			if (del == null)
			{
				m_restoreDelegate = del;
			}
		}
	}
	
	public synchronized static int size()
	{
		checkLoaded();
		return m_items.size();
	}
	
	public static boolean startQuarantine(Context context, QuarantineDelegate delegate, List<MalwareFoundItem> toQuarantine)
	{
		synchronized (m_sync)
		{
			// Only one quarantine job runs at a time. A second call returns false and starts
			// nothing.
			if (m_quarantineInProgress)
			{
				return false;
			}
			m_quarantineInProgress = true;
			m_delegate = delegate;
			m_context = context;
			m_toQuarantine = toQuarantine;
			
			// Hold onto a wakelock for the duration of the quarantine
			// so the device does not fall asleep during processing.
			PowerManager powerManager = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);
			if (m_wakeLock == null)
			{
				m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
			}
			m_wakeLock.acquire();
		}
		
		Thread th = new Thread(doQuarantine);
		th.start();
		
		return true;
	}
	
	private static Runnable doQuarantine = new Runnable()
	{
		@Override
		public void run()
		{
			int failedCount = 0;
			
			// Both lists are in update mode for the whole loop. endUpdate is in finally, so they
			// leave that mode even on failure.
			MalwareFoundFileList.beginUpdate(m_context);
			MalwareFoundAppList.beginUpdate(m_context);
			
			try
			{
				synchronized (m_sync)
				{
					if (m_delegate != null)
					{
						m_delegate.quarantineStart();
					}
				}
				
				Log.d(TAG, "Quarantine process initiated");
				
				for (int i = 0; i < m_toQuarantine.size(); i++) 
				{
					MalwareFoundItem item = m_toQuarantine.get(i);
					
					if (item instanceof MalwareFoundItemApp) 
					{
						MalwareFoundItemApp app = (MalwareFoundItemApp)item;
						// The percent comes from the index before the item is processed. With 4
						// items, i=2 reports round(2/4*100)=50, and the last item reports 75.
						updateProgress(MalwareFoundType.InstalledApp, app.getDisplayName(), (int)Math.round((i * 1.0 / m_toQuarantine.size()) * 100.0));
						
						try
						{
							if (quarantineApp(app))
							{
								MalwareFoundAppList.removePackage(m_context, app.getPackageName());
							}
						}
						catch (Exception ex) 
						{
							// On an IOException, the delegate may ask to override. The app is then
							// uninstalled directly using m_currentQuarantineItem, and only an
							// exception from that uninstall counts as a failure.
							if (IOException.class.isInstance(ex))
							{
								boolean gotOverride = false;
								
								if (m_delegate != null)
								{
									gotOverride = m_delegate.quarantineFailure(item, ex);
								}
								
								if (gotOverride) 
								{
									try 
									{
										if (m_delegate.uninstallApp(app, m_currentQuarantineItem)) 
										{
											MalwareFoundAppList.removePackage(m_context, app.getPackageName());
										}
									}
									catch (Exception overrideEx) 
									{
										Log.w(TAG, "Override uninstall failed", overrideEx);
										++failedCount;
									}
								}
							}
							else 
							{
								// Only exceptions other than IOException increase the count here,
								// so an IOException with no override is not counted.
								++failedCount;
							}
						}
					}
					else if (item instanceof MalwareFoundItemFile)
					{
						MalwareFoundItemFile file = (MalwareFoundItemFile)item;
						
						try
						{
							QuarantineItem quarantineItem = quarantine(file);
							if (quarantineItem != null)
							{
								MalwareFoundFileList.removeFile(m_context, file.getFilePath());
								quarantineItem.postQuarantine();
							}
						}
						catch (FileNotFoundException ex)
						{
							// FileNotFoundException is caught before the general handler. The file
							// is treated as gone and delisted without counting a failure.
							MalwareFoundFileList.removeFile(m_context, file.getFilePath());
						}
						catch (Exception ex)
						{
							if (IOException.class.isInstance(ex))
							{
								boolean gotOverride = false;
								
								if (m_delegate != null)
								{
									gotOverride = m_delegate.quarantineFailure(item, ex);
								}
								
								if (gotOverride) 
								{
									// On an override, the original file is deleted if it still
									// exists, then removed from the detected list.
									File qFile = new File(file.getFilePath());
									
									if (qFile.exists())
									{
										qFile.delete();
									}
									
									MalwareFoundFileList.removeFile(m_context, file.getFilePath());
								}
							}
							else 
							{
								++failedCount;
							}
						}
						
						// File progress is reported after the item is processed, while app
						// progress is reported before.
						updateProgress(MalwareFoundType.File, file.getFilePath(), (int)Math.round((i * 1.0 / m_toQuarantine.size()) * 100.0));
					}
				}
				
				Log.d(TAG, "Quarantine process finished");
			}
			finally
			{
				MalwareFoundFileList.endUpdate(m_context);
				MalwareFoundAppList.endUpdate(m_context);
				
				synchronized (m_sync)
				{
					// Clears the flag, passes the failure count to the delegate, drops the
					// delegate and releases the wake lock only if it is held.
					m_quarantineInProgress = false;
					
					if (m_delegate != null)
					{
						m_delegate.quarantineComplete(failedCount);
					}
					
					m_delegate = null;
					if (m_wakeLock != null && m_wakeLock.isHeld())
					{
						m_wakeLock.release();
					}
				}
			}
		}
	};
	
	public static boolean startRestore(Context context, RestoreDelegate delegate, List<QuarantineItem> toRestore)
	{
		// There is no in-progress check, so each call stores new state and starts another worker
		// thread.
		checkLoaded();
		synchronized (m_sync)
		{
			m_restoreDelegate = delegate;
			m_context = context;
			m_toRestore = toRestore;
			
			// Hold onto a wakelock for the duration of the restore
			// so the device does not fall asleep during processing.
			PowerManager powerManager = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);
			if (m_wakeLock == null)
			{
				m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
			}
			m_wakeLock.acquire();
		}
		
		Thread th = new Thread(doRestore);
		th.start();
		
		return true;
	}
	
	private static Runnable doRestore = new Runnable()
	{
		@Override
		public void run()
		{
			int failedCount = 0;
			
			try
			{
				synchronized (m_sync)
				{
					if (m_restoreDelegate != null)
					{
						m_restoreDelegate.restoreStart();
					}
				}
				
				Log.d(TAG, "Restore process initiated");
				
				for (int i = 0; i < m_toRestore.size(); i++) 
				{
					QuarantineItem item = m_toRestore.get(i);
					// InstalledApp entries go through restoreApp, and every other type goes
					// through restoreFile.
					if (item.getMalwareFoundType() == MalwareFoundType.InstalledApp) 
					{
						updateRestoreProgress(MalwareFoundType.InstalledApp, item.getPackageDisplayName(), (int)Math.round((i * 1.0 / m_toRestore.size()) * 100.0));
						
						try
						{
							// A false result and an exception both count as one failure.
							if (!restoreApp(item))
							{
								++failedCount;
							}
						}
						catch (Exception ex)
						{
							++failedCount;
						}
					}
					else
					{
						updateRestoreProgress(MalwareFoundType.File, item.getOriginalFilePath(), (int)Math.round((i * 1.0 / m_toRestore.size()) * 100.0));
						
						try
						{
							restoreFile(item);
						}
						catch (Exception ex)
						{
							++failedCount;
						}
					}
				}
				
				Log.d(TAG, "Restore process finished");
			}
			finally
			{
				synchronized (m_sync)
				{
					if (m_restoreDelegate != null)
					{
						m_restoreDelegate.restoreComplete(failedCount);
					}
					
					// The restore delegate is dropped after completion, so progress calls made
					// later do nothing.
					m_restoreDelegate = null;
					if (m_wakeLock != null && m_wakeLock.isHeld())
					{
						m_wakeLock.release();
					}
				}
			}
		}
	};
	
	private static void updateProgress(MalwareFoundType type, String currentItem, int percent)
	{
		synchronized (m_sync)
		{
			// Progress is skipped when no delegate is set.
			if (m_delegate != null) 
			{
				m_delegate.quarantineProgressUpdate(type, currentItem, percent);
			}
		}
	}
	
	private static void updateRestoreProgress(MalwareFoundType type, String currentItem, int percent)
	{
		synchronized (m_sync)
		{
			if (m_restoreDelegate != null)
			{
				m_restoreDelegate.restoreProgressUpdate(type, currentItem, percent);
			}
		}
	}
}
