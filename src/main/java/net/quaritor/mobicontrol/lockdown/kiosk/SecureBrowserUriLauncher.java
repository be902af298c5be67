package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;

/**
 * browsers://&lt;address&gt; opens https://&lt;address&gt; in the browser.
 */
public class SecureBrowserUriLauncher extends BrowserUriLauncher {

    public SecureBrowserUriLauncher(Context context) {
        super(context);
    }

    @Override
    protected String getWebScheme() {
        return "https";
    }
}
