/*
 * Shows the details of one app catalog entry: its row view, a pager of cached screenshots, an HTML
 * description and, when the entry has a configure URI, a button that fetches and opens that URI.
 * setItem must be called before the view is created; without an item, onCreateView removes the
 * fragment and returns no view. onStart launches background tasks that download screenshots into
 * files named by getScreenShotFileName and load the description from AppCatalogStorage. When the
 * screenshot download ends, a bus message makes the listener registered in onStart rebuild the
 * pager from the files on the UI thread, and onStop unregisters that listener.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.ui.models.AppCatalogStorage;
import net.quaritor.mobicontrol.ui.models.AppCatalogStorageException;

public class AppCatalogDetailsFragment extends Fragment {

    /**
     * Suffix placed between the entry's unique file name and the screenshot index, so index 2 ends
     * in "ss2".
     */
    public static final String SCREENSHOT_EXTENSION = "ss";

    private AppCatalogEntry item;
    /**
     * Holds the loading placeholder first, then the fetched text; it is written by
     * UpdateDescriptionAsyncTask off the UI thread and rendered by updateDescription on it.
     */
    private String descriptionString = "";
    private WebView descriptionWebView;
    private ViewPager viewPager;
    private ProgressBar screenshotProgressBar;
    private Button configureButton;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private AppCatalogStorage appCatalogStorage;

    /**
     * Rebuilds the adapter so newly downloaded files become pages. It does nothing when no view
     * has been created yet, and it moves the work onto the UI thread before touching the pager.
     */
    private final MessageListener messageListener = new MessageListener() {
        @Override
        public void receive(Message message) throws MessageListenerException {
            if (viewPager != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setScreenShotAdapter();
                    }
                });
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // With no item, no task runs and no listener is registered; onStop still unregisters.
        if (item != null) {
            downloadScreenShots();
            downloadDescription();

            messageBus.registerListener("net.quaritor.mobicontrol.ui.APP_CATALOG_SCREEN_SHOTS_DOWNLOADED", messageListener);
        }
    }

    private final void downloadScreenShots() {
        // An entry without screenshot URLs never starts the download task, so the progress bar is
        // never shown for it.
        if (!item.getScreenShotUrls().isEmpty()) {
            DownloadScreenShotsAsyncTask downloadScreenShotsAsyncTask = new DownloadScreenShotsAsyncTask<Void>();
            downloadScreenShotsAsyncTask.execute((Void[]) null);
        }
    }

    private void downloadDescription() {
        UpdateDescriptionAsyncTask updateDescriptionAsyncTask = new UpdateDescriptionAsyncTask();
        updateDescriptionAsyncTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // configureButton is only assigned in updateConfigure under this same condition, so the
        // check also guards against a null button. The call restores the label that
        // DownloadAndExecuteConfigureUri changes.
        if (item != null && item.hasConfigureUri()) {
            setDefaultConfigureButtonText();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injecting here, rather than in onCreateView, makes the logger, bus and storage available
        // before the view is built and before onStart runs.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        messageBus.unregisterListener("net.quaritor.mobicontrol.ui.APP_CATALOG_SCREEN_SHOTS_DOWNLOADED", messageListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // Without an item there is nothing to show, so the fragment removes itself and returns a
        // null view.
        if (item == null) {
            logger.warn("[AppCatalogDetailsFragment][onCreateView]'item' is null");
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else {
            view = inflater.inflate(R.layout.fragment_application_catalog_details, null);

            LinearLayout rowDetails = (LinearLayout) view.findViewById(R.id.rowEntry);
            View inflate = item.inflate(inflater);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowDetails.addView(inflate, params);

            viewPager = (ViewPager) view.findViewById(R.id.viewPager);
            screenshotProgressBar = (ProgressBar) view.findViewById(R.id.screenshotProgressBar);
            // The first adapter uses only the screenshot files already cached; the bus listener
            // replaces it after the download.
            setScreenShotAdapter();

            // The placeholder stays visible until UpdateDescriptionAsyncTask finishes; an empty
            // resource falls back to the "no description" string.
            descriptionString = getString(R.string.str_loading_description);
            if (TextUtils.isEmpty(descriptionString)) {
                descriptionString = getString(R.string.str_no_description_available);
            }
            descriptionWebView = (WebView) view.findViewById(R.id.description);
            updateDescription();

            updateConfigure(view);

            logDebug("[AppCatalogDetailsFragment][onCreateView]done, pager adapter set");

            // The pager is shown only for market apps with screenshot URLs; onPostExecute of the
            // download task re-applies the same rule.
            if (!item.isMarketApp() || !hasScreenShots()) {
                viewPager.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private void updateConfigure(View view) {
        if (item.hasConfigureUri()) {
            view.findViewById(R.id.rowConfigure).setVisibility(View.VISIBLE);
            configureButton = (Button) view.findViewById(R.id.configureButton);
            configureButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    DownloadAndExecuteConfigureUri downloadAndExecuteConfigureUri = new DownloadAndExecuteConfigureUri();
                    // The three nulls fill AsyncTask's Void varargs; the task needs no input
                    // because it reads the item field.
                    downloadAndExecuteConfigureUri.execute(null, (Void) null, null);
                }
            });
        }
    }

    private boolean hasScreenShots() {
        return item.getScreenShotUrls().size() > 0;
    }

    private void setScreenShotAdapter() {
        ScreenShotPagerAdapter adapter = getNewScreenShotAdapter();
        viewPager.setAdapter(adapter);
    }

    private ScreenShotPagerAdapter getNewScreenShotAdapter() {
        return new ScreenShotPagerAdapter(item.getScreenShotUrls().size());
    }

    private void updateDescription() {
        // Second fallback, used when storage returns an empty or null description after loading.
        if (TextUtils.isEmpty(descriptionString)) {
            descriptionString = "No description provided";
        }

        // The description is rendered as HTML, not as plain text.
        descriptionWebView.loadData(descriptionString, "text/html; charset=UTF-8", null);
    }

    public void setItem(AppCatalogEntry item) {
        if (item == null) {
            String message = "[AppCatalogDetailsFragment][setItem]'item' will be set to null";
            // setItem can run before onAttach has injected the logger, so the platform log is used
            // then.
            if (logger == null) {
                Log.w("soti", message);
            } else {
                logger.warn(message);
            }
        }
        this.item = item;
    }

    public AppCatalogEntry getItem() {
        return item;
    }

    private void logDebug(String message) {
        logger.debug("[AppCatDetailsFragment] " + message);
    }

    private void setDefaultConfigureButtonText() {
        configureButton.setText(R.string.app_catalog_configure_button);
    }

    private class DownloadScreenShotsAsyncTask<Void> extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar replaces the pager only if at least one screenshot file is missing.
            // With three URLs and file "ss1" absent, the loop returns false at index 1. When every
            // file exists, the pager stays visible while the download runs again anyway.
            if (!isAllFilesDownloaded()) {
                screenshotProgressBar.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
        }

        private boolean isAllFilesDownloaded() {
            for (int i = 0; i < item.getScreenShotUrls().size(); i++) {
                String fullFileName = getScreenShotFileName(i);
                File file = new File(fullFileName);
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected Object doInBackground(Object... params) {
            int i = 0;
            // The running index pairs each URL with the file name at the same position, so the
            // list order fixes which file holds which screenshot.
            for (String url : item.getScreenShotUrls()) {
                appCatalogStorage.downloadViaHttp(url, getScreenShotFileName(i));
                i++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Posting the message makes the registered listener rebuild the pager from the files
            // just written.
            messageBus.sendMessageAsync("net.quaritor.mobicontrol.ui.APP_CATALOG_SCREEN_SHOTS_DOWNLOADED");
            screenshotProgressBar.setVisibility(View.GONE);
            if (item.isMarketApp() && hasScreenShots()) {
                viewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Path built from the icon cache directory, a slash, the entry's unique file name, "ss" and
     * the index.
     */
    String getScreenShotFileName(int i) {
        return item.getIconCachePath() + "/" + item.getUniqueFilename() + SCREENSHOT_EXTENSION + i;
    }

    private class ScreenShotPagerAdapter extends PagerAdapter {
        private final List<Drawable> screenShots = new ArrayList<Drawable>();
        private final int count;

        private ScreenShotPagerAdapter(int screenShotCount) {
            logDebug("number of ss's: " + screenShotCount);
            // Missing or undecodable files are skipped, so count can be lower than the URL count.
            // With three URLs and the second file missing, count is 2 and page 1 shows the third
            // screenshot.
            for (int i = 0; i < screenShotCount; i++) {
                String pathName = getScreenShotFileName(i);
                Drawable screenShotDrawable = Drawable.createFromPath(pathName);
                if (screenShotDrawable != null) {
                    screenShots.add(screenShotDrawable);
                }
            }

            count = screenShots.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            logDebug("instantiating number " + position);
            View view = inflater.inflate(R.layout.screenshot_view, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // position indexes the compacted drawable list, not the original URL list.
            imageView.setImageDrawable(screenShots.get(position));

            container.addView(view, 0);

            return view;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object o) {
            // The page view returned by instantiateItem serves as the key object, so identity of
            // the view decides ownership.
            return view.equals(o);
        }

        // Forces the pager to rebuild every page whenever a new adapter is set
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    private class DownloadAndExecuteConfigureUri extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {

        /**
         * Set in the background step and read in onPostExecute; it stays null when storage throws.
         */
        private Uri configurationUri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            configureButton.setText(R.string.app_catalog_configure_button_pleasewait);
            configureButton.setPressed(true);
        }

        /**
         * A storage failure is only logged; onPostExecute then sees a null URI and reports the
         * error.
         */
        @Override
        protected java.lang.Void doInBackground(java.lang.Void... params) {
            try {
                configurationUri = appCatalogStorage.getConfigurationUri(item);
            } catch (AppCatalogStorageException e) {
                logger.error("[DownloadAndExecuteConfigureUri]exception", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Void aVoid) {
            super.onPostExecute(aVoid);
            configureButton.setText(R.string.app_catalog_configure_button_launching);
            if (configurationUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, configurationUri);
                // The new-task flag lets the configuration screen open as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    Activity activity = getActivity();
                    // The fragment may have been detached by the time the task ends; in that case
                    // nothing is launched.
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    logger.error("[AppCatDetails] Activity not found to handle intent for configuration URI");
                }
            } else {
                logger.error("[AppCatDetails] error downloading configure URI");
            }

            // Runs on every path, so the button never stays on the "please wait" or "launching"
            // text.
            setDefaultConfigureButtonText();
        }
    }

    private class UpdateDescriptionAsyncTask extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {
        @Override
        protected java.lang.Void doInBackground(java.lang.Void... params) {
            // Runs off the UI thread; the result goes into the shared field, which onPostExecute
            // then renders.
            String appId = item.getAppId();
            descriptionString = appCatalogStorage.getDescription(appId);
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Void aVoid) {
            super.onPostExecute(aVoid);
            updateDescription();
        }
    }
}
