package net.quaritor.mobicontrol.auth.command;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.auth.Auth;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * The handler responsible for local security settings.
 */
public class SetAuthCommand implements ScriptCommand {
	/** The name of the command. */
	public static final String NAME = "__setauth";

	private final Context context;
	private final EventJournal journal;
	private AdminModeDirector adminModeDirector;
	private final FeatureProcessor processor;

	@Inject
	/**
	 * Creates a new instance of SetAuthCommand.
	 * 
	 * @param processor The Auth settings FeatureProcessor used to act on the settings.
	 * @param journal The instance of Event journal used for event logging.
	 * @param context
	 * 			The Application context.
	 * @param adminModeDirector The director used to switch into user mode.
	 */
	SetAuthCommand(@Auth final FeatureProcessor processor, final EventJournal journal, final Context context, final AdminModeDirector adminModeDirector) 
	{
		this.processor = processor;
		this.context = context;
		this.journal = journal;
		this.adminModeDirector = adminModeDirector;
	}

	@SuppressWarnings("nls")
	@Override
	public CommandResult execute(final String[] arguments) 
	{
		CommandResult result;

		try {
			adminModeDirector.enterUserMode();
			processor.apply();
			journal.infoEvent(context.getString(R.string.str_eventlog_action_auth));
			result = CommandResult.OK;
		} catch (final FeatureProcessorException e) {
			final String errorMsg =
					String.format("[%s] [%s] - failed applying auth policy, err=%s",
							getClass(), "execute", e);

			Log.e("soti", errorMsg, e);
			result = CommandResult.FAILED;
		}
		return result;
	}
}
