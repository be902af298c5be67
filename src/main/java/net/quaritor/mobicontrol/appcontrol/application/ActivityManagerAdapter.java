/*
 * Wraps the system ActivityManager taken from the injected Context. It offers two queries:
 * clearing an app's user data through a reflective call to a hidden method, and checking whether a
 * process with a given name is running.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.annotation.Permission;

@Permission(id = "android.permission.CLEAR_APP_USER_DATA", target = ActivityManager.class)
public class ActivityManagerAdapter
{
	private final ActivityManager activityManager;

	@Inject
	public ActivityManagerAdapter(Context context)
	{
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Reflection failures are passed up to the caller unchanged. The observer is only a local
	 * variable, so the caller gets just the immediate boolean from the invoke, not the later
	 * completion callback.
	 */
	public boolean wipeApplicationData(final String packageName) throws SecurityException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException
	{
		PackageDataObserver packObserver = new PackageDataObserver();

		// hidden API, reached through reflection
		Method clearApplicationUserData = ActivityManager.class.getMethod("clearApplicationUserData", String.class, IPackageDataObserver.class);

		return (Boolean) clearApplicationUserData.invoke(activityManager, packageName, packObserver);
	}

	public boolean getApplicationIsRunning(final String packageName) throws RemoteException, InterruptedException
	{
		for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses())
		{
			// The match is an exact, case-sensitive comparison against process names. A process
			// named "pkg:remote" therefore does not count as "pkg" running.
			if (procInfo.processName.equals(packageName))
			{
				return true;
			}
		}

		return false;
	}
}
