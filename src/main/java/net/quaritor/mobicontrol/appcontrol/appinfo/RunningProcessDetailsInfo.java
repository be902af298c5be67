/*
 * Holds details about a running process: its package names, three memory figures, a condition
 * code, a cause component name and a message, all filled in through setters. serialize writes them
 * to a SotiDataBuffer in a fixed order, so callers set the fields first and then serialize.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class RunningProcessDetailsInfo
{
	private String[] packages;
	private long memDalvik;
	private long memNative;
	private long memOther;
	private int condition;
	private String causeComponentName;
	private String conditionMsg;
	
	public SotiDataBuffer serialize(SotiDataBuffer buffer) throws IOException
	{
		
		// A null array is written as a count of 0, the same as an empty array, so a reader cannot
		// tell the two apart. Otherwise the count is followed by one string per package.
		if (packages != null)
		{
			buffer.writeInt(packages.length);
			
			for (String pckg : packages)
			{
				buffer.writeString(pckg);
			}
		}
		else
		{
			buffer.writeInt(0);
		}
		
		// This write order is the wire layout: package count and names, then the three memory
		// values, the condition, and the two strings. Changing the order breaks any reader that
		// expects this layout.
		buffer.writeUnsignedInt(memDalvik);
		buffer.writeUnsignedInt(memNative);
		buffer.writeUnsignedInt(memOther);
		buffer.writeInt(condition);
		
		// Null strings are sent as empty strings, so both trailing fields are always present in
		// the output.
		buffer.writeString(getSafeString(causeComponentName));
		buffer.writeString(getSafeString(conditionMsg));
		
		return buffer;
	}
	
	public String[] getPackages()
	{
		return packages;
	}
	
	public void setPackages(String[] packages)
	{
		this.packages = packages;
	}
	
	public long getMemDalvik()
	{
		return memDalvik;
	}
	
	public void setMemDalvik(long memDalvik)
	{
		this.memDalvik = memDalvik;
	}
	
	public long getMemNative()
	{
		return memNative;
	}
	
	public void setMemNative(long memNative)
	{
		this.memNative = memNative;
	}
	
	public long getMemOther()
	{
		return memOther;
	}
	
	public void setMemOther(long memOther)
	{
		this.memOther = memOther;
	}
	
	public int getCondition()
	{
		return condition;
	}
	
	public void setCondition(int condition)
	{
		this.condition = condition;
	}
	
	public String getCauseComponentName()
	{
		return causeComponentName;
	}
	
	public void setCauseComponentName(String causeComponentName)
	{
		this.causeComponentName = causeComponentName;
	}
	
	public String getConditionMsg()
	{
		return conditionMsg;
	}
	
	public void setConditionMsg(String conditionMsg)
	{
		this.conditionMsg = conditionMsg;
	}
	
	private String getSafeString(String src)
	{
		return src == null ? "" : src;
	}
}
