package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Running task information.
 * 
 * @see android.app.ActivityManager.RunningTaskInfo
 * 
 */
public class RunningTaskInfo
{
	private final int id;
	private final String topActivity;
	private final String description;
	private final int numActivities;
	private final int numRunningActivities;

	public RunningTaskInfo(final ActivityManager.RunningTaskInfo info)
	{
		this.id = info.id;
		// Null topActivity or description are stored as "", so serialize never writes null
		// strings.
		this.topActivity = info.topActivity != null ? info.topActivity.toString() : "";
		this.description = info.description != null ? info.description.toString() : "";
		this.numActivities = info.numActivities;
		this.numRunningActivities = info.numRunning;
	}

	/**
	 * Serializes the running task information into the data buffer.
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
		dataBuffer.writeInt(this.id);
		dataBuffer.writeString(this.topActivity);
		dataBuffer.writeString(this.description);
		dataBuffer.writeInt(this.numActivities);
		dataBuffer.writeInt(this.numRunningActivities);
		return dataBuffer;
	}
}
