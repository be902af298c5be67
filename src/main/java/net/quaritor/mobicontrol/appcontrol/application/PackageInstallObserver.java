package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

class PackageInstallObserver extends PackageInstaller.SessionCallback
{
	private final int sessionId;

	/**
	 * Reads 0 until the session finishes, so check hasResult first.
	 */
	private volatile int result;

	private volatile boolean finished;

	PackageInstallObserver(int sessionId)
	{
		this.sessionId = sessionId;
	}

	public int getOperationResult()
	{
		return this.result;
	}

	public boolean hasResult()
	{
		return this.finished;
	}

	@Override
	public void onCreated(int sessionId)
	{
	}

	@Override
	public void onBadgingChanged(int sessionId)
	{
	}

	@Override
	public void onActiveChanged(int sessionId, boolean active)
	{
	}

	@Override
	public void onProgressChanged(int sessionId, float progress)
	{
	}

	@Override
	public void onFinished(int sessionId, boolean success)
	{
		if (sessionId != this.sessionId)
		{
			return;
		}
		// result is written before finished, so a reader that sees finished as true also sees the
		// result.
		this.result = success ? PackageManager.INSTALL_SUCCEEDED : PackageManager.INSTALL_FAILED_INTERNAL_ERROR;
		this.finished = true;

		synchronized (this)
		{
			notifyAll();
		}
	}

}
