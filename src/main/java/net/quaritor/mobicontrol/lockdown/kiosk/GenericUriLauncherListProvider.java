/*
 * Builds a fresh map from URI scheme names to the launcher objects that handle them. get()
 * delegates to createUriLauncherHashMap, which subclasses may override to add or replace entries.
 * Every launcher receives the injected context. The two launch variants also receive the package
 * manager, and the script launcher gets the script executor and logger. Each call creates a new
 * HashMap and new launcher instances, so two maps from this provider never share a launcher
 * object.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

/**
 * This is a generic provider of the UriLauncherList.
 */
public class GenericUriLauncherListProvider implements Provider<Map<String, UriLauncher>> {
    private final PackageManager packageManager;
    private final Context context;
    private final ScriptFileExecutor scriptFileExecutor;
    private final Logger logger;

    @Inject
    public GenericUriLauncherListProvider(Context context,
                                          PackageManager packageManager,
                                          @ScriptFile ScriptFileExecutor scriptFileExecutor,
                                          Logger logger)
    {
        this.context = context;
        this.packageManager = packageManager;
        this.scriptFileExecutor = scriptFileExecutor;
        this.logger = logger;
    }

    @Override
    public Map<String, UriLauncher> get() {
        // Nothing is cached: every call rebuilds the whole map and every launcher in it.
        return createUriLauncherHashMap();
    }

    /**
     * Create the map of Launchers indexed by the scheme that each Launcher handles. Override this function to add launchers or replace existing launchers
     * with new ones.
     *
     * @return The map of launchers indexed by scheme.
     */
    protected Map<String, UriLauncher> createUriLauncherHashMap() {
        // Keys are scheme strings, and put on an existing key replaces the earlier launcher, so a
        // subclass can call super and then put a scheme again to swap its handler.
        final Map<String, UriLauncher> uriLauncherHashMap = new HashMap<>();

        uriLauncherHashMap.put("movie", new VideoUriLauncher(getContext()));
        uriLauncherHashMap.put("dial", new DialUriLauncher(getContext()));
        // Registered under "launch", this launcher adds only the default flags, while the
        // "launchalways" entry below also adds FLAG_ACTIVITY_CLEAR_TOP through
        // UriLauncher.addFlags.
        uriLauncherHashMap.put(LaunchUriLauncher.NAME, new LaunchUriLauncher(getContext(), packageManager));
        uriLauncherHashMap.put("file", new FileUriLauncher(getContext()));
        uriLauncherHashMap.put("intent", new IntentUriLauncher(getContext()));
        uriLauncherHashMap.put("action", new ActionUriLauncher(getContext()));
        uriLauncherHashMap.put("browser", new BrowserUriLauncher(getContext()));
        uriLauncherHashMap.put("browsers", new SecureBrowserUriLauncher(getContext()));
        // This entry reads the context field directly instead of calling getContext(), so a
        // subclass that overrides getContext() does not change the context this launcher receives.
        uriLauncherHashMap.put("script", new ScriptUriLauncher(context, scriptFileExecutor, logger));
        uriLauncherHashMap.put("intentaction", new IntentActionUriLauncher(getContext()));
        uriLauncherHashMap.put(LaunchAlwaysUriLauncher.NAME, new LaunchAlwaysUriLauncher(getContext(), packageManager));

        return uriLauncherHashMap;
    }

    /**
     * Every launcher except the script launcher gets its context through this method, so
     * overriding it changes what those launchers start activities from.
     */
    protected Context getContext() {
        return context;
    }
}
