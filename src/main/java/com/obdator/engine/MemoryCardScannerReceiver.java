/*
 * Scans a path taken from a broadcast on a background thread while the file system shield setting
 * is on, and tells ActiveProtection listeners when the scan starts, what it finds and when it
 * ends. onReceive stores the path and context in fields that the scanCard runnable reads. If the
 * path is under external storage, the file system monitor is also restarted.
 */
package com.obdator.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;

/**
 * Responsible for performing on demand scans
 * on the newly inserted memory card.
 *
 */
public class MemoryCardScannerReceiver extends BroadcastReceiver
{
	/**
	 * Written by onReceive just before the worker thread starts. A later broadcast overwrites
	 * these fields for any scan that is still running.
	 */
	private String m_path;
	private Context m_context;
	
	private Runnable scanCard = new Runnable()
	{
		@Override
		public void run()
		{
			// Sent before the try, so the completion notice in finally always follows it.
			ActiveProtection.tellListenersAboutFileSystemShieldScanningMemoryCard(m_path);
			
			try
			{
				// If the definition set is empty, an update runs first. Any exception from it
				// skips the scan and goes to the catch.
				if (Definitions.defSetEmpty(m_context))
				{
					Definitions.updateDefinitions(m_context);
				}
				
				ArrayList<String> infectedFiles = new ArrayList<String>();
				if (Scanner.scanPath(m_context, m_path.replace("file://", ""), infectedFiles))
				{
					MalwareFoundItemFile[] detectedFiles = new MalwareFoundItemFile[infectedFiles.size()];
					
					for (int i = 0; i < infectedFiles.size(); i++)
					{
						// Each infected path is looked up as its stored detection record, keeping
						// the order of infectedFiles.
						detectedFiles[i] = MalwareFoundFileList.getByFilePath(m_context, infectedFiles.get(i));
					}
					
					ActiveProtection.tellListenersAboutFileSystemShieldDetection(detectedFiles);
				}
			}
			catch (Exception ex)
			{
				Logging.e("MemoryCardScannerReceiver: Background def update of empty defs failed - unable to scan with empty defs", ex);
			}
			finally
			{
				ActiveProtection.tellListenersAboutFileSystemShieldScanningMemoryCardComplete(m_path);
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (ActiveProtection.getFileSystemShieldEnabled(context)) 
		{
			m_path = intent.getDataString();
			
			Log.d("WebrootSecurity", "Memory card inserted.  Path: " + m_path);
			
			m_context = context;
			
			Thread th = new Thread(scanCard);
			th.start();
			
			String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			// This is a substring test, so any path that contains the external storage path
			// counts.
			if (m_path.contains(externalPath))
			{
				if (ActiveProtection.getFileSystemShieldEnabled(context))
				{
					ActiveProtection.stopFileSystemMonitor();
					ActiveProtection.startFileSystemMonitor(context);
				}
			}
		}
	}
}
