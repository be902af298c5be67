/*
 * Reads the installed definitions version and starts definition downloads through the engine's
 * Definitions API. Each update runs on the injected executor. Only a run that completes without an
 * exception records the current time in DefinitionStorage, and that recorded time later feeds the
 * snapshot item.
 */
package net.quaritor.mobicontrol.shield.definition;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;

public class DefinitionManager {
    private final DefinitionStorage definitionStorage;
    private final Executor executor;
    private final Context context;
    private final Logger logger;

    @Inject
    public DefinitionManager(DefinitionStorage definitionStorage, Executor executor, Context context, Logger logger) {
        this.definitionStorage = definitionStorage;
        this.executor = executor;
        this.context = context;
        this.logger = logger;
    }

    public String getDefinitionsVersion() {
        // Returns an empty string when the engine has never stored a version preference.
        return AppPreferencesEngine.getStringPreference(context, "PREF_DEFINITIONS_FILE_VERSION", "");
    }

    public void update() {
        // Queues the work and returns straight away. Callers cannot see whether the update
        // succeeded.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Definitions.updateDefinitions(context);
                    // This runs only after updateDefinitions returns normally, so an IO failure or
                    // a corrupt file leaves the previous timestamp in place.
                    definitionStorage.updateLastDefinitionsUpdateDate(new Date());
                } catch (IOException e) {
                    // Both failure types are logged and swallowed, and the executor task ends
                    // quietly.
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", e);
                } catch (Definitions.WRDefinitionsFileCorrupt e) {
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", e);
                }
            }
        });
    }

}
