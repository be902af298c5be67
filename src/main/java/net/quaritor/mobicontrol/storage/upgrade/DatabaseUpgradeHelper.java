/*
 * Runs SQL scripts stored as app assets and walks version numbers one step at a time. Each step
 * i→i+1 runs the asset name_upgrade_i_(i+1).sql, then any Java handler registered for that exact
 * step in the injected map. After all steps, name_fixtures.sql runs, and a failure there is only
 * logged. Each script is read whole, split into statements by SqlParser, and blank statements are
 * skipped. A missing script or a failing statement throws StorageRuntimeException, which stops the
 * remaining steps.
 */
package net.quaritor.mobicontrol.storage.upgrade;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StorageName;
import net.quaritor.mobicontrol.storage.StorageRuntimeException;
import net.quaritor.mobicontrol.util.IOUtils;

import org.jetbrains.annotations.NotNull;

public class DatabaseUpgradeHelper {

    private final Logger logger;

    /**
     * Keyed by value-equal DbUpgrade steps. Most steps have no entry and run their SQL script
     * alone.
     */
    private final Map<DbUpgrade, DbUpgradeHandler> upgradeHandlers;
    private final String databaseName;
    private final Context context;

    @Inject
    public DatabaseUpgradeHelper(
            @NotNull Logger logger,
            @NotNull Map<DbUpgrade, DbUpgradeHandler> upgradeHandlers,
            @StorageName String databaseName,
            @NotNull Context context
    ) {

        this.logger = logger;
        this.upgradeHandlers = upgradeHandlers;
        this.databaseName = databaseName;
        this.context = context;
    }

    /**
     * Only used to spot statements that are empty after the newlines are gone; trim also drops
     * tabs and spaces.
     */
    private static String removeWhitespace(String inp) {
        inp = inp.replaceAll("\\n", " ");
        inp = inp.replaceAll("\\r", " ");
        return inp.trim();
    }

    public void executeMigrationScript(SQLiteDatabase db, String script) {
        String scriptContents = readScriptContents(script);

        parseAndExecute(db, script, scriptContents);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions do nothing, not even fixtures. A downgrade runs no steps, but fixtures
        // still run.
        if (oldVersion != newVersion) {
            logger.info("update database old [%d] new [%d] ", oldVersion, newVersion);
            // Going from 5 to 7 runs name_upgrade_5_6.sql, the (5,6) handler if one is bound,
            // name_upgrade_6_7.sql, and then the (6,7) handler.
            for (int i = oldVersion; i < newVersion; i++) {
                logger.info("Updating db from [%d] to [%d]", i, i+1);
                // Every step needs its own script asset, even an empty one, or the read throws and
                // the upgrade stops here.
                executeMigrationScript(db, databaseName + "_upgrade_" + i + "_" + (i + 1) + ".sql");

                // A new key is built on each pass; the lookup works because DbUpgrade compares
                // both versions by value.
                DbUpgrade step = DbUpgrade.versionStep(i, i + 1);

                if (upgradeHandlers.containsKey(step)) {
                    upgradeHandlers.get(step).onUpgrade(db, i, i + 1);
                }
            }

            logger.info("[DatabaseHelper][onUpgrade] Running fixtures");
            // Fixture failures are swallowed and logged at info, so the upgrade itself still
            // succeeds.
            try {
                executeMigrationScript(db, databaseName + "_fixtures.sql");
            } catch (Exception ex) {
                logger.info("[DatabaseHelper][onUpgrade] failed " + ex.getMessage());
            }

        }
    }

    private String readScriptContents(String script) {
        // Read the script from the assets
        final AssetManager mgr = context.getAssets();

        BufferedReader r = null;
        StringBuilder scriptContents = new StringBuilder();
        try {
            // Uses the platform default charset; throws if the asset does not exist.
            r = new BufferedReader(new InputStreamReader(mgr.open(script)));
            String line;
            while ((line = r.readLine()) != null) {
                // Lines are rejoined with '\n' whatever terminator the file used.
                scriptContents.append(line).append('\n');
            }
        } catch (IOException e) {
            logger.error("Failed to execute script", e);
            throw new StorageRuntimeException("Failed to load script " + script, e);
        } finally {
            // The reader is released whether reading succeeded or failed.
            IOUtils.closeQuietly(r);
        }
        return scriptContents.toString();
    }

    private void parseAndExecute(SQLiteDatabase db, String script, String scriptContents) {
        // parse and execute statements one at a time
        SqlParser parser = SqlParser.forScript(scriptContents);
        try {
            while (parser.hasMoreTokens()) {
                String sql = parser.nextStatement();
                if (!TextUtils.isEmpty(removeWhitespace(sql))) {
                    // The original statement text is executed, not the whitespace-stripped copy.
                    db.execSQL(sql);
                }
            }
        } catch (Exception ex) {
            logger.error("Failed to execute script", ex);
            throw new StorageRuntimeException("Failed to execute script " + script, ex);
        }
    }

    /**
     * Runs the same sequence as the open helper's onCreate: create script, steps from version 1,
     * then fixtures.
     */
    public void onCreate(SQLiteDatabase sqLiteDatabase, int version) {
        // Create databases
        logger.info("New Database has been created");
        executeMigrationScript(sqLiteDatabase, databaseName + "_create.sql");
        // Call upgrade to run all fixtures
        onUpgrade(sqLiteDatabase, 1, version);
    }
}
