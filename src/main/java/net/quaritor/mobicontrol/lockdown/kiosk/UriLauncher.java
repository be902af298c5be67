package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * Base class for Launchers. A Launcher is expected to launch a request from the command invoked within the
 * WebView.
 */
public abstract class UriLauncher {
    private final Context context;

    /**
     * Create the launcher by setting the context. The context will be used in the process of starting/launching the requested activity.
     *
     * @param context Context to use
     */
    protected UriLauncher(Context context) {
        this.context = context;
    }

    /**
     * Get the context that this launcher is holding.
     *
     * @return The context
     */
    protected Context getContext() {
        return context;
    }

    protected void launchIntent(Intent intentToLaunch) {
        // Flags are set before startActivity, so subclasses change launch behaviour by overriding
        // addFlags.
        addFlags(intentToLaunch);
        getContext().startActivity(intentToLaunch);
    }

    /**
     * Override this method to change the flags added to the intent.
     * @param intentToLaunch intent to launch
     */
    protected void addFlags(Intent intentToLaunch) {
        addDefaultFlags(intentToLaunch);
        // Clears activities above an existing instance of the target in its task.
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    protected void addDefaultFlags(Intent intentToLaunch) {
        // Lets startActivity work when the held context is not an activity.
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // keep launched activities out of the recent apps list
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    /**
     * Shows the toast with the supplied message.
     *
     * @param message the message to show.
     */
    protected void showToast(String message) {
        final Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Launch the requested activity detailed within the Uri Command.
     *
     * @param commandUrl The Url of the command to launch.
     * @return <b>true</b> if the command is successfully launched. <b>false</b> if not.
     */
    abstract boolean launch(Uri commandUrl) throws KioskException;
}
