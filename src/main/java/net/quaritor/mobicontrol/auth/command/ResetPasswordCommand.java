package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * The implementation of "resetpassword" command.
 * 
 * 
 */
public class ResetPasswordCommand implements ScriptCommand {
	/** The name of the command for which this implementation is activated. */
	public static final String NAME = "resetpassword";

	/** The key for the "PW" value in the storage. */
	@VisibleForTesting
	static final StorageKey PASSWORD_KEY = StorageKey.forSectionAndKey("Auth", "PW");
	private final Context context;
	private final DeviceManager deviceManager;
	private final PasswordPolicyManager passwordPolicyManager;
	private final SettingsStorage storage;
	private final EventJournal journal;
	private final Logger logger;

	
	@Inject
	/**
	 * Creates a new instance of ResetPasswordCommand.
	 * 
	 * @param context
	 *            The Application context.
	 * @param deviceManager
	 *            The Device manager instance used to lock device.
	 * @param passwordPolicyManager
	 *            The password policy manager instance used for password
	 *            reset.
	 * @param storage
	 *            The settings storage instance used for password
	 *            persistence.
	 * @param journal
	 *            The event journal instance for result logging.
	 * @param logger
	 *            The logger.
	 */
	ResetPasswordCommand(final Context context, final DeviceManager deviceManager, final PasswordPolicyManager passwordPolicyManager, 
								final SettingsStorage storage, final EventJournal journal, final Logger logger)
	{
		this.context = context;
		this.deviceManager = deviceManager;
		this.passwordPolicyManager = passwordPolicyManager;
		this.storage = storage;
		this.journal = journal;
		this.logger = logger;
	}

	@Override
	public CommandResult execute(final String[] arguments) {
		final String argument = arguments.length > 0 ? arguments[0].trim() : "";
		final String sPassword = StringUtils.removeQuotes(argument);
		storage.setValue(PASSWORD_KEY, StorageValue.fromString(sPassword));
		final CommandResult result = resetAuthPassword();
		deviceManager.lockScreen();

		return result;
	}

	private CommandResult resetAuthPassword() {
		CommandResult result = CommandResult.OK;
		
		try {
			final String message = context.getResources().getString(R.string.str_eventlog_action_reset_password);
			logger.info(message);
			journal.infoEvent(message);

			String sPassword = storage.getValue(PASSWORD_KEY).getString().orNull();
			if (sPassword != null) {
				passwordPolicyManager.resetPassword(sPassword);
				logger.info("Reset Password executed");
			} else {
				logger.error("resetAuthPassword() failed, new password could not be retrieved.");
				result = CommandResult.FAILED;
			}
			
		} catch (final Exception e) {
			logger.error("resetAuthPassword() failed", e);
			result = CommandResult.FAILED;
		}

		return result;
	}
    
}
