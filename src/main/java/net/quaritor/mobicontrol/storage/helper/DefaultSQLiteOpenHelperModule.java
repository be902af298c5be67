/*
 * A Guice module that binds the open-helper interface to the platform-backed implementation as a
 * singleton, so every injection point shares one helper.
 */
package net.quaritor.mobicontrol.storage.helper;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

@Id("storage-sqliteopenhelper")
public class DefaultSQLiteOpenHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CommonSQLiteOpenHelper.class).to(DefaultSQLiteOpenHelper.class).in(Singleton.class);
    }
}
