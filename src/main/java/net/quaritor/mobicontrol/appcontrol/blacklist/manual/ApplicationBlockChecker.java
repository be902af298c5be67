package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.ComponentName;

/**
 * Checks is this application should be blocked or not.
 * 
 */
public interface ApplicationBlockChecker
{
	/**
	 * Checks is Application blocked or not.
	 * 
	 * @param appComponentName
	 *            to check on blocking.
	 * @return true if Application should be blocked.
	 */
	boolean isBlocked(ComponentName appComponentName);
}
