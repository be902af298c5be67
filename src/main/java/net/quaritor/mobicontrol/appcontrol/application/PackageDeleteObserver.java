/*
 * Binder callback for package deletion. Both packageDeleted overloads store a result, set finish
 * and then call notifyAll on this object, so waiting threads wake after the result is visible.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;
import android.util.Log;

class PackageDeleteObserver extends IPackageDeleteObserver.Stub
{
	private static final String TAG = "pack";

	private volatile int result = -1;

	private volatile boolean finish;

	public int getOperationResult()
	{
		return this.result;
	}

	public void packageDeleted(boolean status) throws RemoteException
	{
		// Failure is stored as -1, the same as the initial value. Only hasResult can tell a
		// reported failure from no answer yet.
		this.result = status ? 1 : -1;
		Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%d]", result));
		this.finish = true;
		synchronized (this)
		{
			notifyAll();
		}

	}

	public void packageDeleted(String packageName, int returnCode) throws RemoteException
	{
		Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: package[%s] status[%d]", packageName, returnCode));
		// The return code is stored unchanged, so its meaning is whatever the caller of this
		// callback defines.
		this.result = returnCode;
		this.finish = true;
		synchronized (this)
		{
			notifyAll();
		}
	}

	public boolean hasResult()
	{
		return this.finish;
	}
}
