package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;

/**
 * Running process information.
 * 
 */
public class RunningProcessInfo
{
	private static final int BYTES_IN_KB = 1024;
	private static final int MAX_PROCESS_NAME = 64;

	private final String name;
	private final int pid;
	private final int uid;
	private final long totalMemoryUsage;

	/**
	 * Takes the memory total already in bytes; no KB conversion is applied here.
	 */
	@VisibleForTesting
	public RunningProcessInfo(final String processName, final int pid, final int uid, long totalMemoryUsage)
	{
		this.name = processName;
		this.pid = pid;
		this.uid = uid;
		this.totalMemoryUsage = totalMemoryUsage;
	}

	/**
	 * Constructs the memory info record from the running process. Private dirty is in KB, but stored in bytes.
	 * Proportional set is in KB, but stored in bytes. Shared dirty is in KB, but stored in bytes. Stores the sum of the three.
	 * 
	 * @param processInfo
	 *            API process info.
	 * @param memoryInfo
	 *            memory statistics.
	 */
	public RunningProcessInfo(final ActivityManager.RunningAppProcessInfo processInfo, final Debug.MemoryInfo memoryInfo)
	{
		this.pid = processInfo.pid;
		this.name = processInfo.processName;
		this.uid = processInfo.uid;
		// Each figure is in KB, so the sum is scaled to bytes, e.g. 100 + 200 + 50 = 350 KB
		// becomes 358400 bytes.
		this.totalMemoryUsage = ((long) memoryInfo.getTotalPrivateDirty() + memoryInfo.getTotalPss() + memoryInfo.getTotalSharedDirty()) * BYTES_IN_KB;
	}

	/**
	 * Gets the process ID.
	 * 
	 * @return process ID.
	 */
	public int getPid()
	{
		return pid;
	}

	/**
	 * Gets the user ID for the app that executes this process.
	 * 
	 * @return user ID.
	 */
	public int getUid()
	{
		return uid;
	}

	/**
	 * Gets the process name.
	 * 
	 * @return process name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Serialize the information to the data buffer.
	 * 
	 * @param dataBuffer
	 *            buffer used.
	 * @return serialized byte data.
	 * @throws IOException
	 *             on I/O error.
	 */
	public SotiDataBuffer serialize(final SotiDataBuffer dataBuffer) throws IOException
	{
		// Wire layout is pid, uid, name, memory; the reader depends on this order.
		dataBuffer.writeInt(pid);
		dataBuffer.writeInt(uid);
		// The name is written through writeCharArray with MAX_PROCESS_NAME (64) as its size, not
		// through writeString.
		dataBuffer.writeCharArray(name, MAX_PROCESS_NAME);
		dataBuffer.writeUnsignedInt(totalMemoryUsage);
		return dataBuffer;
	}
}
