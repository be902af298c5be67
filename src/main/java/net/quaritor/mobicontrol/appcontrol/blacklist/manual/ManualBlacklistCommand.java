/*
 * Script command "manualblacklist": the first argument picks an operation on the
 * PollingBlacklistManager. "on" and "off" set the enabled flag and then apply the settings. "add",
 * "remove", "addallowed" and "removeallowed" work through the remaining arguments and apply the
 * settings only while the blacklist is enabled. "list" logs the blocked packages, and "reset"
 * resets the manager and then turns the blacklist off.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class ManualBlacklistCommand implements ScriptCommand
{
	public static final String NAME = "manualblacklist";

	private final Logger logger;

	private final PollingBlacklistManager pollingBlacklistProcessor;

	@Inject
	public ManualBlacklistCommand(Logger logger, PollingBlacklistManager pollingBlacklistProcessor)
	{
		this.logger = logger;
		this.pollingBlacklistProcessor = pollingBlacklistProcessor;
	}

	@Override
	public CommandResult execute(String[] args)
	{
		// Any MobiControlException from doProcess is logged here and turned into FAILED instead of
		// propagating to the caller.
		CommandResult result;
		try
		{
			logger.debug("executing %s %s command..", NAME, args);
			result = doProcess(args);
		}
		catch (MobiControlException e)
		{
			logger.error("Exception executing " + NAME + " command failed:", e);
			result = CommandResult.FAILED;
		}
		return result;
	}

	private CommandResult doProcess(String[] args) throws MobiControlException
	{
		CommandResult result;
		// Inside doProcess, an empty argument array is the only case that returns FAILED.
		if (args.length < 1)
		{
			logger.error("not enough parameters for %s: %s", NAME, args);
			result = CommandResult.FAILED;
		}
		else
		{
			// Locale.ENGLISH keeps the case folding the same on every device, so "ON" or "On"
			// still match "on".
			String controlParameter = args[0].toLowerCase(Locale.ENGLISH);
			if ("on".equals(controlParameter))
			{
				turnOnApplicationBlacklist();
			}
			else if ("off".equals(controlParameter))
			{
				turnOffApplicationBlacklist();
			}
			else if ("add".equals(controlParameter))
			{
				addBlacklistedPackages(args);
			}
			else if ("remove".equals(controlParameter))
			{
				removeBlacklistedPackages(args);
			}
			else if ("list".equals(controlParameter))
			{
				logBlacklistedPackages();
			}
			else if ("reset".equals(controlParameter))
			{
				resetBlacklist();
			}
			else if ("addallowed".equals(controlParameter))
			{
				addAllowedActivity(args);
			}
			else if ("removeallowed".equals(controlParameter))
			{
				removeAllowedActivity(args);
			}

			// A first word not listed above, such as "foo", falls through without any action and
			// still returns OK.
			logger.debug("completed %s command", NAME);
			result = CommandResult.OK;
		}
		return result;
	}

	private void resetBlacklist()
	{
		// Turning off afterwards also calls applyBlacklistSettings, so the reset state takes
		// effect at once.
		pollingBlacklistProcessor.reset();
		turnOffApplicationBlacklist();
	}

	private void logBlacklistedPackages()
	{
		List<String> packages = pollingBlacklistProcessor.getListOfBlockedPackages();
		// Names are joined with a trailing separator: packages a and b log as "a;b;". An empty
		// list logs nothing after the colon.
		StringBuilder blacklistedPackage = new StringBuilder();
		for (String packageName : packages)
		{
			blacklistedPackage.append(packageName).append(';');
		}
		logger.info("Blacklisted packages: " + blacklistedPackage);
	}

	private void turnOnApplicationBlacklist()
	{
		// The enabled flag is set before applyBlacklistSettings, so the apply step works with the
		// new state.
		pollingBlacklistProcessor.setEnabled(true);
		pollingBlacklistProcessor.applyBlacklistSettings();
		logger.debug("Application Black List turned On");
	}

	private void turnOffApplicationBlacklist()
	{
		pollingBlacklistProcessor.setEnabled(false);
		pollingBlacklistProcessor.applyBlacklistSettings();
		logger.debug("Application Black List turned Off");
	}

	private void addBlacklistedPackages(String[] args)
	{
		logger.debug("Adding to the Black list packages: args.length[%d]", args.length);
		addToBlacklist(args);
	}

	private void removeBlacklistedPackages(String[] args)
	{
		logger.debug("Removing from the Black list packages: args.length[%d]", args.length);
		removeFromBlacklist(args);
	}

	private void addToBlacklist(String[] args)
	{
		int len = args.length;
		// The loop starts at 1 to skip the subcommand word, so "add a b" blocks a and b. A bare
		// "add" adds nothing, but the settings are still applied if the blacklist is enabled.
		for (int i = 1; i < len; i++)
		{
			String packageToBlock = args[i];
			pollingBlacklistProcessor.addBlockedPackage(packageToBlock);
		}

		// While disabled, nothing is applied here. A later "on" calls applyBlacklistSettings and
		// picks the change up then.
		if (pollingBlacklistProcessor.isEnabled())
		{
			pollingBlacklistProcessor.applyBlacklistSettings();
		}
	}

	private void removeFromBlacklist(String[] args)
	{
		int len = args.length;
		for (int i = 1; i < len; i++)
		{
			String packageToRemove = args[i];
			pollingBlacklistProcessor.removeBlockedApplication(packageToRemove);
		}

		if (pollingBlacklistProcessor.isEnabled())
		{
			pollingBlacklistProcessor.applyBlacklistSettings();
		}
	}

	/**
	 * Uses the same pattern as addToBlacklist: arguments after the first are each passed to the
	 * manager, and then the settings are applied only when enabled.
	 */
	private void addAllowedActivity(String[] args)
	{
		int len = args.length;
		for (int i = 1; i < len; i++)
		{
			String allowedActivity = args[i];
			pollingBlacklistProcessor.addAllowedActivity(allowedActivity);
		}

		if (pollingBlacklistProcessor.isEnabled())
		{
			pollingBlacklistProcessor.applyBlacklistSettings();
		}
	}

	private void removeAllowedActivity(String[] args)
	{
		int len = args.length;
		for (int i = 1; i < len; i++)
		{
			String allowedActivity = args[i];
			pollingBlacklistProcessor.removeAllowedActivity(allowedActivity);
		}

		if (pollingBlacklistProcessor.isEnabled())
		{
			pollingBlacklistProcessor.applyBlacklistSettings();
		}
	}
}
