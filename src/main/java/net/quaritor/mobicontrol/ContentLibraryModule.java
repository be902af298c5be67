package net.quaritor.mobicontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStatusListener;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryWipeListener;

/**
 * The content library: its storage, the downloads under way, the listener that keeps it in step
 * with the server and the one that empties it on an agent wipe.
 */
@Id("content-library")
public class ContentLibraryModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ContentLibraryStorage.class).in(Singleton.class);
        bind(ContentDownloadManager.class).in(Singleton.class);
        bind(ContentLibraryStatusListener.class).in(Singleton.class);
        bind(ContentLibraryWipeListener.class).in(Singleton.class);
    }
}
