package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The <code>SettingsObserver</code> watches a settings content {@link Uri}. Each changed setting is reported as an
 * event log message.
 * <p>
 * A <code>ContentObserver</code> class that will be registered for {@link Uri}s and notified when there is a change.
 * </p>
 */
public class SettingsObserver extends ContentObserver {

    private MessageBus messageBus;
    private HashMap<String, String> lastConfig;
    private Uri contentUri;
    private ContentResolver contentResolver;
    private Logger logger;

    public SettingsObserver(ContentResolver contentResolver, Logger logger, MessageBus messageBus, Uri contentUri) {
        // With no Handler, onChange is called directly instead of being posted to a Looper.
        super(null);
        this.messageBus = messageBus;
        this.contentUri = contentUri;
        this.contentResolver = contentResolver;
        this.logger = logger;
    }

    /**
     * Preloads the current settings as the last known configuration.
     */
    void loadLastConfig() {
        // Must run before the observer is registered. Otherwise lastConfig is null and the first
        // onChange throws at lastConfig.get.
        setLastConfig(convertToList(getCurrentCursor()));
    }

    /**
     * Notify when there is a change on this settings group
     */
    @Override
    public void onChange(boolean selfChange) {
        // Re-reads the whole table and reports each name whose value differs from the last
        // snapshot. selfChange is ignored.
        HashMap<String, String> changedUris = getChangedUris();
        for (Map.Entry<String, String> pair : changedUris.entrySet()) {
            String message = "URI:" + contentUri.toString() + " SETTING:" + pair.getKey() + " VALUE:" + pair.getValue();
            logger.debug("[BaseObserver][onChange] item changed: " + message);
            messageBus.sendMessageSilently(DsMessages.forEventLogMessage(message, McEvent.CUSTOM_MESSAGE));
        }
    }

    private void setLastConfig(HashMap<String, String> query) {
        lastConfig = query;
    }

    /**
     * Returns a collection of changes.
     */
    private HashMap<String, String> getChangedUris() {
        HashMap<String, String> returnList = new HashMap<String, String>();
        // Load items from database
        HashMap<String, String> currentPairs = convertToList(getCurrentCursor());
        // compare and populate items modified
        for (Map.Entry<String, String> currentEntry : currentPairs.entrySet()) {
            String lastValue = lastConfig.get(currentEntry.getKey());
            String currentValue = currentEntry.getValue();
            // Null current values are never reported, and neither are names that vanished since
            // the last snapshot. Example: last {a=1, b=2}, now {a=1, b=3, c=4} reports b=3 and
            // c=4.
            if (currentValue != null && !currentValue.equals(lastValue)) {
                returnList.put(currentEntry.getKey(), currentValue);
                logger.debug("adding " + currentEntry.getKey() + " " + currentEntry.getValue());
            }
        }
        // update last list
        setLastConfig(currentPairs);
        return returnList;
    }

    /**
     * Convert a cursor to a list
     */
    private HashMap<String, String> convertToList(final Cursor query) {
        HashMap<String, String> returnList = new HashMap<String, String>();
        // A null cursor yields an empty map. Any later query then treats every non-null value as
        // changed.
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    String name = query.getString(query.getColumnIndex("name"));
                    String value = query.getString(query.getColumnIndex("value"));
                    // If a name appears in more than one row, the later row wins.
                    returnList.put(name, value);
                }
            } finally {
                query.close();
            }
        }
        return returnList;
    }

    /**
     * Select the values that are currently on the database. It will return the name and value of all configurations.
     */
    private Cursor getCurrentCursor() {
        final String[] projection = { "name", "value" };
        Cursor query = contentResolver.query(contentUri, projection, null, null, null);
        logger.debug("[SettingsObserver][getCurrentCursor] size: " + (query == null ? 0 : query.getCount()));
        return query;
    }
}
