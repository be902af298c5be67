/*
 * Runs a script when an out-of-contact alarm is broadcast: it reads a script file name from the
 * intent's extras and hands it to ScriptFileExecutor, which runs it from the script folder. The
 * action is only logged, so any intent reaching this receiver runs its script.
 */
package net.quaritor.mobicontrol.outofcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

public class OutOfContactAlarmReceiver extends BroadcastReceiver {

	/**
	 * The sender of the alarm intent must put the script file name under this extra key.
	 */
	public static final String	EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME	= "scriptFileName";
	private final Logger		logger;
	private final ScriptFileExecutor	scriptFileExecutor;

	public OutOfContactAlarmReceiver(final ScriptFileExecutor scriptFileExecutor, final Logger logger) {
		this.logger = logger;
		this.scriptFileExecutor = scriptFileExecutor;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		logger.info("OutOfContact: received the %s intent from the AlarmManager..", intent.getAction());
		final String scriptFileName = intent.getExtras().getString(EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME);
		logger.debug("OutOfContact: executing the script file %s ..", scriptFileName);
		scriptFileExecutor.executeFromScriptFolder(scriptFileName);
	}
}
