package net.quaritor.mobicontrol.ui.models;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.AppCatalogEntry;
import net.quaritor.mobicontrol.ui.AppCatalogFragment;

import org.jetbrains.annotations.Nullable;

/**
 * Fetches the application catalog off the main thread into the cache, then hides the progress bar
 * and lets the catalog screen show it.
 */
public class GetJsonAsyncTask extends AsyncTask<Void, Void, List<AppCatalogEntry>> {
    private final AppCatalogStorage appCatalogStorage;
    private final AppCatalogCache appCatalogCache;
    private final ProgressBar progressBar;
    private final Logger logger;

    public GetJsonAsyncTask(final AppCatalogStorage appCatalogStorage, final AppCatalogCache appCatalogCache,
                            @Nullable final ProgressBar progressBar, final Logger logger) {
        this.appCatalogStorage = appCatalogStorage;
        this.appCatalogCache = appCatalogCache;
        this.progressBar = progressBar;
        this.logger = logger;
    }

    @Override
    protected List<AppCatalogEntry> doInBackground(final Void... params) {
        try {
            return appCatalogStorage.loadCatalog();
        } catch (AppCatalogStorageException e) {
            logger.error("[GetJsonAsyncTask][doInBackground] catalog not loaded", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final List<AppCatalogEntry> entries) {
        if (entries != null) {
            appCatalogCache.setEntries(entries);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        final AppCatalogFragment fragment = AppCatalogFragment.getSingleton();
        if (fragment != null) {
            fragment.refreshComplete();
        }
    }
}
