package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Running service information acquired from API call.
 * 
 */
public class RunningServiceInfo
{
	private final int pid;
	private final long activeSince;
	private final int clientCount;
	private final String process;
	private final String service;
	private final int crashCount;

	/**
	 * Constructs the running service information.
	 * 
	 * @param serviceInfo
	 *            service information.
	 */
	public RunningServiceInfo(final ActivityManager.RunningServiceInfo serviceInfo)
	{
		this.pid = serviceInfo.pid;
		this.activeSince = serviceInfo.activeSince;
		this.clientCount = serviceInfo.clientCount;
		this.process = serviceInfo.process;
		// serviceInfo.service must be non-null. Its ComponentName string form is stored.
		this.service = serviceInfo.service.toString(); // componentName
		this.crashCount = serviceInfo.crashCount;
	}

	/**
	 * Serializes the running service information into the data buffer.
	 * 
	 * @param dataBuffer
	 *            buffer used.
	 * @return serialized information.
	 * @throws IOException
	 *             on I/O errors.
	 */
	public SotiDataBuffer serialize(final SotiDataBuffer dataBuffer) throws IOException
	{
		// The field order here is the wire layout.
		dataBuffer.writeInt(pid);
		dataBuffer.writeUnsignedInt(activeSince);
		dataBuffer.writeInt(clientCount);
		// process is written as received, with no null-to-"" mapping.
		dataBuffer.writeString(process);
		dataBuffer.writeString(service);
		dataBuffer.writeInt(crashCount);
		return dataBuffer;
	}
}
