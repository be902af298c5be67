package net.quaritor.mobicontrol.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Injector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.DatabaseSettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupStorageTest {
    private static final StorageKey DEVICE_NAME = StorageKey.forSectionAndKey("Agent", "DeviceName");

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startCreatesTheSettingsDatabaseAndKeepsSettings() {
        final Injector injector = TestInjector.create();
        final DatabaseHelper databaseHelper = injector.getInstance(DatabaseHelper.class);

        assertEquals(9, databaseHelper.getDatabase().getVersion());
        assertFalse(databaseHelper.isUpgrade());
        assertTrue(tables(databaseHelper.getDatabase()).containsAll(Arrays.asList("settings", "pending_actions", "packages",
                "certificate_inventory", "email_account_id_mapping", "messages", "pending_malware_alerts")));

        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        storage.setValue(DEVICE_NAME, StorageValue.fromString("front desk"));
        storage.setValue(DEVICE_NAME, StorageValue.fromString("back office"));

        final SettingsStorage freshStorage = new DatabaseSettingsStorage(databaseHelper);
        assertEquals("back office", freshStorage.getValue(StorageKey.fromString("Agent.DeviceName")).getString().orNull());
        assertFalse(freshStorage.getValue(StorageKey.fromString("Agent.Missing")).getString().isPresent());
    }

    @Test
    public void deletingAKeyOrSectionWithAnUnderscoreLeavesTheNamesItWouldMatchAsAPattern() {
        final SettingsStorage storage = TestInjector.create().getInstance(SettingsStorage.class);
        storage.setValue(StorageKey.fromString("Agent.Device_Name"), StorageValue.fromString("front desk"));
        storage.setValue(StorageKey.fromString("Agent.DeviceXName"), StorageValue.fromString("back office"));
        storage.setValue(StorageKey.fromString("Wi_Fi.SSID0"), StorageValue.fromString("Office"));
        storage.setValue(StorageKey.fromString("WiXFi.SSID0"), StorageValue.fromString("Guest"));

        storage.deleteKey(StorageKey.fromString("Agent.Device_Name"));
        storage.deleteSection("Wi_Fi");

        assertEquals("back office", storage.getValue(StorageKey.fromString("Agent.DeviceXName")).getString().orNull());
        assertEquals("Guest", storage.getValue(StorageKey.fromString("WiXFi.SSID0")).getString().orNull());
        assertFalse(storage.getValue(StorageKey.fromString("Agent.Device_Name")).getString().isPresent());
    }

    @Test
    public void lifecycleMessagesReachTheSubscribedDatabaseListenerOnly() {
        final Injector injector = TestInjector.create();
        final DatabaseHelper databaseHelper = injector.getInstance(DatabaseHelper.class);
        final MessageBus messageBus = injector.getInstance(MessageBus.class);

        messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_SHUTDOWN);
        assertTrue(databaseHelper.getDatabase().isOpen());

        messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_POST_SHUTDOWN);
        try {
            databaseHelper.getDatabase();
            fail("the database should be closed after post_shutdown");
        } catch (IllegalStateException expected) {
            // closed by DatabaseHelperLifecycleListener
        }
    }

    @Test
    public void upgradeFromVersionSixRewritesOldSettings() {
        final Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("settings").getParentFile().mkdirs();
        final SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("settings"), null);
        old.execSQL("CREATE TABLE settings (name TEXT, value TEXT)");
        insert(old, "Encryption.cmd_internal", "ENCRYPT");
        insert(old, "Geofencing-Agent.LastGeolocation", "45.5;-73.6");
        old.setVersion(6);
        old.close();

        final Injector injector = TestInjector.create();
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);

        assertEquals(9, injector.getInstance(DatabaseHelper.class).getDatabase().getVersion());
        assertTrue(injector.getInstance(DatabaseHelper.class).isUpgrade());
        assertEquals("\"ENCRYPT\"", storage.getValue(StorageKey.fromString("Encryption.cmd_internal")).getString().orNull());
        assertEquals("\"NONE\"", storage.getValue(StorageKey.fromString("Encryption.cmd_external")).getString().orNull());
        assertEquals("{\"latitude\":45.5,\"longitude\":-73.6}",
                storage.getValue(StorageKey.fromString("Geofencing-Agent.LastGeolocation")).getString().orNull());
        assertTrue(tables(injector.getInstance(DatabaseHelper.class).getDatabase()).contains("pending_malware_alerts"));
    }

    @Test
    public void aFailedCopyToThePersistentStorageLeavesTheDatabaseInPlace() throws Exception {
        final Injector injector = TestInjector.create();
        final Context context = injector.getInstance(Context.class);
        final File databases = context.getDatabasePath("settings").getParentFile();
        assertTrue(new File(databases, "settings").exists());
        final FileSystem fullDisk = new FileSystem(injector.getInstance(Logger.class)) {
            @Override
            public void copyFolder(final File source, final File destination) throws IOException {
                throw new IOException("No space left on device");
            }
        };

        new MotoStorageRelocation(context, "settings", temp.newFolder("enterprise").getPath() + "/mobicontrol",
                injector.getInstance(Environment.class), fullDisk, injector.getInstance(Logger.class)).relocateStorage();

        assertFalse(Files.isSymbolicLink(databases.toPath()));
        assertTrue(new File(databases, "settings").exists());
    }

    private static void insert(final SQLiteDatabase db, final String name, final String value) {
        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        db.insert("settings", null, values);
    }

    private static List<String> tables(final SQLiteDatabase db) {
        final List<String> result = new ArrayList<String>();
        final Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
