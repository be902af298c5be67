/*
 * Binder callback for clearing app data. It records 1 on success or 0 on failure, marks itself
 * finished and wakes any thread waiting on this object's monitor. Until the callback arrives,
 * result stays -1.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;
import android.util.Log;

class PackageDataObserver extends IPackageDataObserver.Stub
{
	private static final String TAG = "pack";

	private volatile int result = -1;

	private volatile boolean finish;

	public int getOperationResult()
	{
		return this.result;
	}

	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException
	{
		Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%s]", result));
		// result is set before finish, and both are volatile. So a thread that sees hasResult as
		// true also sees the final result.
		this.result = succeeded ? 1 : 0;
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
