package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

class PackageInstallObserver extends IPackageInstallObserver.Stub
{
	/**
	 * Reads 0 until the callback runs, so check hasResult first.
	 */
	private volatile int result;

	private volatile boolean finished;

	public int getOperationResult()
	{
		return this.result;
	}

	public boolean hasResult()
	{
		return this.finished;
	}

	@Override
	public void packageInstalled(String packageName, int returnCode) throws RemoteException
	{
		// result is written before finished, so a reader that sees finished as true also sees the
		// return code.
		this.result = returnCode;
		this.finished = true;

		synchronized (this)
		{
			notifyAll();
		}
	}

}
