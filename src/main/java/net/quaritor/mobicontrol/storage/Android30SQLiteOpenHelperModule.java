/*
 * Guice module, marked for platform level 11 and above, that binds the common open helper and the
 * corruption handler to their Android 30 classes as singletons.
 */
package net.quaritor.mobicontrol.storage;

import android.database.DatabaseErrorHandler;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.storage.helper.CommonSQLiteOpenHelper;

@CompatiblePlatform(min = 11)
@Id("storage-sqliteopenhelper")
public class Android30SQLiteOpenHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        // Because this is a singleton, every injection point shares one helper and therefore one
        // underlying connection pool.
        bind(CommonSQLiteOpenHelper.class).to(Android30SQLiteOpenHelper.class).in(Singleton.class);
        bind(DatabaseErrorHandler.class).to(Android30DatabaseErrorHandler.class).in(Singleton.class);
    }
}
