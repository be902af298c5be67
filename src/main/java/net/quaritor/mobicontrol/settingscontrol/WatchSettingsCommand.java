/*
 * Script command that switches settings monitoring on or off for both the system and the secure
 * settings providers. It asks SettingsObserverProvider for the two cached observers and registers
 * them with the content resolver on "on" or removes them on "off", so the observers' change
 * reports are sent only while monitoring is on.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * The <code>WatchSettings</code> is a ScriptCommand that initiates observers
 * to notify listeners when there an event on a settings providers.
 */
public class WatchSettingsCommand implements ScriptCommand {
	
	public static final String NAME = "watchsettings"; 
	public static final String OFF_ARGUMENT = "off";
	public static final String ON_ARGUMENT = "on";

	private Logger logger;
	private Context context;
	private final SettingsObserverProvider observerProvider;
	
	@Inject
	public WatchSettingsCommand(Context context, 
			SettingsObserverProvider observerProvider, 
			Logger logger) {
		this.logger = logger;
		this.context = context;
		this.observerProvider = observerProvider;
	}

	@Override
	public CommandResult execute(String[] args) {
		CommandResult result = CommandResult.FAILED;
		// Only the first argument is read, and it is lowercased first, so "ON" or "Off" also
		// match; no arguments, or any other word, leaves the result FAILED.
		if (args != null && args.length != 0) {
			if (ON_ARGUMENT.equals(args[0].toLowerCase())) {
				registerObserver(Settings.System.CONTENT_URI, observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SYSTEM));
				registerObserver(Settings.Secure.CONTENT_URI, observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SECURE));
			} else if (OFF_ARGUMENT.equals(args[0].toLowerCase())) {
				// Running "off" before any "on" still makes the provider create and preload both
				// observers before they are removed.
				unregisterObserver(observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SYSTEM));
				unregisterObserver(observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SECURE));
			} else {
	            logger.debug("[WatchSettingsCommand] unknown parameter, expecting 'on' or 'off'");
	            return result;
			}
			result = CommandResult.OK;
		} else {
            logger.debug("[WatchSettingsCommand] not enough parameters, expecting on or off");
        }
		return result;
	}
	
    private void unregisterObserver(ContentObserver observer) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.unregisterContentObserver(observer);
    }

    private void registerObserver(Uri contentUri, SettingsObserver settingsObserver) {
    	logger.debug("[WatchSettings] observer registered for System Settings");
        ContentResolver contentResolver = context.getContentResolver();
        // The observer is dropped before it is registered, so a repeated "on" leaves one
        // registration instead of adding another; passing true also delivers changes on URIs below
        // the content URI, such as a single setting's URI.
        contentResolver.unregisterContentObserver(settingsObserver);
        contentResolver.registerContentObserver(contentUri, true, settingsObserver);
	}


}
