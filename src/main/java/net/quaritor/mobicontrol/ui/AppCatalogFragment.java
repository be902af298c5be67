/*
 * Shows the application catalog as a two-tab list (store apps and enterprise apps) and installs
 * the entries the user picks. GetJsonAsyncTask fetches catalog data into an AppCatalogCache, and
 * every redraw wraps the cache's filtered list in a new adapter. Pull-to-refresh, the device-ready
 * bus message and a successful install each start a fetch, while tab changes and search text only
 * redraw. Store entries open a chooser for a market link. Enterprise entries download the package
 * on a background thread whose progress messages arrive on a Handler, drive the dialogs of
 * ApkProgressBarManager and, on completion, trigger the install.
 */
package net.quaritor.mobicontrol.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.download.FileDownloadRunnable;
import net.quaritor.comm.download.NotifyTask;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.ui.contentmanagement.NewItemCounter;
import net.quaritor.mobicontrol.ui.models.AppCatalogCache;
import net.quaritor.mobicontrol.ui.models.AppCatalogStorage;
import net.quaritor.mobicontrol.ui.models.GetJsonAsyncTask;
import net.quaritor.mobicontrol.ui.views.ApplicationCatalogAdapter;
import net.quaritor.mobicontrol.ui.widget.ListRefreshListener;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.ssl.MobiControlTrustManager;
import net.quaritor.ssl.SslContextFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Class AppCatalogFragment Representation of the application's catalog fragment.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings({
		"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR", "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"
})
public class AppCatalogFragment extends ListFragment implements NewItemCounter, TabHost.OnTabChangeListener {
	// Delay between a successful install and the catalog refetch: 5000 means the list reloads five
	// seconds after installApplication reports success.
	public static final int REFRESH_DELAY_MILLIS = 5000;
	public static final int MARKET_TAB = 0;
	public static final int ENTERPRISE_TAB = 1;
	public static final String MARKET_DETAILS_URL = "market://details?id=";
	public static final int INSTALL_OK = 0;
	// Set to the latest instance in onActivityCreated and handed to every new list adapter; null
	// until a fragment first reaches that callback.
	private static AppCatalogFragment singleton;
	// Downloads keyed by output file path; every access goes through checkExisting, addItem and
	// removeItem, each synchronized on this map.
	private final Map<String, FileDownloadRunnable> threadPool = new HashMap<String, FileDownloadRunnable>();
	@Inject
	private Logger logger;
	@Inject
	private MobiControlTrustManager mobiControlTrustManager;
	@Inject
	private FileSystem fileSystem;
	@Inject
	private SslContextFactory sslContextFactory;
	@Inject
	private Environment environment;
	// Not injected: created in setupTabs on first setup and replaced by a fresh instance on every
	// fetch.
	private AppCatalogCache appCatalogCache;
	@Inject
	private AppCatalogStorage appCatalogStorage;
	private ApplicationCatalogAdapter applicationCatalogAdapter;
	private TitleBarManager titleBarManager;
	private ApkProgressBarManager progressBarManager;
	private RefreshableListView pullToRefreshListView;
	private TabHost tabHost;
	private View fragmentView;
	private LayoutInflater inflater;
	@Inject
	private ApplicationManager applicationManager;
	@Inject
	private MessageBus messageBus;
	private Context context;
	private ProgressBar loadingProgressBar;


	// Refetches the catalog whenever the device-ready destination is received; registered only
	// between onStart and onStop.
	private MessageListener deviceReadyListener = new MessageListener() {
		@Override
		public void receive(final Message message) throws MessageListenerException {
			startGetAppCatalogJson(loadingProgressBar);
		}
	};
	// Created during construction, so it posts to the looper of the thread that built the
	// fragment; used to execute the JSON task there.
	private Handler uiAccessHandler = new Handler();
	// Receives progress messages from each FileDownloadRunnable and also schedules the delayed
	// refetch after an install.
	private Handler downloadRunnerHandler;

	/**
	 * Function onResume Handles actions fired on OnResume state of fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		titleBarManager.setTitle(R.string.app_catalog_title);
		titleBarManager.setSearchButton(R.drawable.ic_search, searchListener, R.string.app_catalog_search_hint);
		// Redraws tabs and list from the current cache each time the fragment resumes; tabHost and
		// appCatalogCache are already set by onActivityCreated at this point.
		updateAppCatalogView();
	}

	public AppCatalogFragment() {
		// The handler must exist before any download starts, since it is passed into every
		// FileDownloadRunnable; injection fills the @Inject fields here.
		downloadRunnerHandler = new Handler(new DownloadRunnerHandler());
		BaseApplication.getInjector().injectMembers(this);
	}

	/**
	 * Function getSingleton Return the singleton object
	 *
	 * @return AppCatalogFragment
	 */
	public static AppCatalogFragment getSingleton() {
		return singleton;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Kept so onActivityCreated can find the progress bar later; the tab host is looked up now
		// because setupTabs and every redraw depend on it.
		fragmentView = this.inflater.inflate(R.layout.fragment_application_catalog, container, false);
		tabHost = (TabHost) fragmentView.findViewById(android.R.id.tabhost);
		return fragmentView;
	}

	// Builds both tabs, then picks the initial one: with no cache yet it creates one and starts
	// the first fetch on the store tab, otherwise it reopens whichever tab the retained cache
	// records.
	private void setupTabs() {
		// setup must precede addTab for a TabHost found by id rather than hosted in a TabActivity.
		tabHost.setup();
		TabHost.TabSpec marketTab = newTab(context.getString(R.string.GooglePlay), R.id.tab_1);
		TabHost.TabSpec enterpriseTab = newTab(context.getString(R.string.Enterprise), R.id.tab_2);
		tabHost.addTab(marketTab);
		tabHost.addTab(enterpriseTab);

		int initialTab = MARKET_TAB;
		if (appCatalogCache == null) {
			appCatalogCache = new AppCatalogCache();
			startGetAppCatalogJson(loadingProgressBar);
		} else if (appCatalogCache.isMarketTab()) {
			initialTab = MARKET_TAB;
		} else {
			initialTab = ENTERPRISE_TAB;
		}
		tabHost.setCurrentTab(initialTab);

		// Indicators are set directly here because the tab-change listener is not yet registered
		// when this runs, so setCurrentTab does not reach onTabChanged.
		updateTabHighlights(initialTab);
	}

	@Override
	public void onStart() {
		super.onStart();
		messageBus.registerListener("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
				deviceReadyListener);
	}

	// Each tab's tag and visible label are the same localized string, and its content is the
	// layout child with the given id; the indicator is a custom inflated view holding that label.
	private TabHost.TabSpec newTab(final String tabName, final int tabContentId) {
		Log.d("soti", "buildTab(): tag=" + tabName);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName);
		tabSpec.setContent(tabContentId);
		View tabContentView = inflater.inflate(R.layout.app_catalog_tabs_indicator, null);
		TextView textView = (TextView) tabContentView.findViewById(R.id.tabName);
		textView.setText(tabName);
		tabSpec.setIndicator(tabContentView);
		return tabSpec;
	}

	/**
	 * Handles the event when the Application Catalog is stopped
	 */
	@Override
	public void onStop() {
		super.onStop();
		titleBarManager.disableSearchButton();
		messageBus.unregisterListener("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
				deviceReadyListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initialize the singleton
		singleton = this;
		// The application context is used for toasts, strings and starting the chooser.
		context = this.getActivity().getApplicationContext();
		// Tabs are built before updateAppCatalogView below, which reads the current tab and the
		// cache that setupTabs ensures exists.
		setupTabs();

		Main main = (Main) this.getActivity();
		titleBarManager = main.getTitleBarManager();
		progressBarManager = new ApkProgressBarManager(this.getActivity());
		updateAppCatalogView();

		pullToRefreshListView = (RefreshableListView) getListView();

		final TextView pullCaption = (TextView) pullToRefreshListView.getPullContentView().findViewById(R.id.pull_text);
		final ImageView pullArrowImage = (ImageView) pullToRefreshListView.getPullContentView().findViewById(R.id.pull_arrow);

		final Animation animFlip = AnimationUtils.loadAnimation(getActivity(), R.anim.flip);
		final Animation animFlipBack = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_back);

		// Fully pulled flips the arrow and shows release text, retracting flips it back, and a
		// refresh request starts a fetch with no progress bar, the list's own refresh state
		// serving as the indicator.
		pullToRefreshListView.setListRefreshListener(new ListRefreshListener() {
			@Override
			public void onPulledFully() {
				pullCaption.setText(getString(R.string.release_to_refresh));
				pullArrowImage.startAnimation(animFlip);
			}

			@Override
			public void onRetract() {
				pullCaption.setText(getString(R.string.pull_to_refresh));
				pullArrowImage.clearAnimation();
				pullArrowImage.startAnimation(animFlipBack);
			}

			@Override
			public void onRefreshRequested() {
				startGetAppCatalogJson(null);
				pullArrowImage.clearAnimation();
			}
		});
		titleBarManager.resetButtons();
		pullToRefreshListView.switchToRefreshState();
		loadingProgressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
		loadingProgressBar.setVisibility(View.GONE);
		// Retaining the instance keeps appCatalogCache across configuration changes, so setupTabs
		// restores the last tab instead of refetching.
		setRetainInstance(true);
		//This is needed to get the callbacks from OnTabChangeListener
		tabHost.setOnTabChangedListener(this);
	}


	// Store entries open a market link; enterprise entries start a download only when the install
	// URL is non-empty, so a null or empty URL does nothing beyond clearing the new flag. The
	// finally block hides the progress bar whatever the outcome, since the download runs on its
	// own thread and reports through the handler.
	public void installApp(final AppCatalogEntry appCatalogEntry) {
		loadingProgressBar.setVisibility(View.VISIBLE);
		appCatalogStorage.removeNewStatus(appCatalogEntry);
		try {
			if (appCatalogEntry.isMarketApp()) {
				openLinkInAndroidMarket(appCatalogEntry.getAppId());
			} else {
				String url = appCatalogEntry.getInstallUrl();
				if (url != null && url.length() > 0) {
					startNewDownload(url);
				}
			}
		} catch (IOException e) {
			Toast.makeText(context, context.getString(R.string.str_toast_download_failed), Toast.LENGTH_SHORT).show();
			logger.error("[AppCatalogFragment][installApp] Failed with I/O error", e);
		} catch (InterruptedException ie) {
			Toast.makeText(context, context.getString(R.string.str_toast_download_failed), Toast.LENGTH_SHORT).show();
			logger.error("[AppCat]Interrupted Exception", ie);
		} finally {
			loadingProgressBar.setVisibility(View.GONE);
		}

	}

	private void startNewDownload(final String url) throws InterruptedException, IOException {
		Uri uri = Uri.parse(url);
		List<String> pathSegments = uri.getPathSegments();
		final String appName = pathSegments.get(pathSegments.size() - 1);

		final String pathToFile = environment.getAppDataTmpFolder() + appName;
		File outputFile = new File(pathToFile);

		FileDownloadRunnable existingDownload = checkExisting(pathToFile);
		if (existingDownload != null) {
			existingDownload.terminate();
			removeItem(pathToFile);
		}

		FileDownloadRunnable download = new FileDownloadRunnable(context, outputFile, url,
				logger, downloadRunnerHandler, mobiControlTrustManager, fileSystem);

		// Thread names carry the start time in milliseconds, which tells concurrent downloads
		// apart in logs.
		Thread thread = new Thread(download, String.format("downloadR-%d", System.currentTimeMillis()));
		addItem(pathToFile, download);
		thread.start();
	}

	// Builds the market details link from the package id and wraps it in a chooser titled with the
	// package; the new-task flag is needed because the application context, not an activity,
	// starts it.
	private void openLinkInAndroidMarket(final String itemPackageString) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri marketUri = Uri.parse(MARKET_DETAILS_URL + itemPackageString);
		intent.setData(marketUri);
		Intent intentPack = Intent.createChooser(intent, getString(R.string.app_catalog_open_item) + " "
				+ itemPackageString);
		intentPack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentPack);
	}

	// Replaces the cache with an empty one tied to the current tab index before fetching,
	// discarding any earlier cache; the progress bar may be null, as for pull-to-refresh and
	// post-install refetches. Execution is posted through uiAccessHandler, so execute runs on that
	// handler's thread even when called from a message-bus listener.
	public void startGetAppCatalogJson(@Nullable final ProgressBar progressBar) {
		appCatalogCache = new AppCatalogCache(tabHost.getCurrentTab());
		final GetJsonAsyncTask getJsonAsyncTask = new GetJsonAsyncTask(appCatalogStorage, appCatalogCache,
				progressBar, logger);
		uiAccessHandler.post(new Runnable() {
			@Override
			public void run() {
				getJsonAsyncTask.execute();
			}
		});
	}

	private FileDownloadRunnable checkExisting(final String pathToFile) {
		synchronized (threadPool) {
			return threadPool.get(pathToFile);
		}
	}

	private void addItem(final String pathToFile, final FileDownloadRunnable download) {
		synchronized (threadPool) {
			threadPool.put(pathToFile, download);
		}
	}

	private void removeItem(final String pathToFile) {
		synchronized (threadPool) {
			threadPool.remove(pathToFile);
		}
	}

	/**
	 * Function installApplication Install the application at the given path on the device.
	 *
	 * @param apkFileName path of the downloaded package
	 */
	void installApplication(final String apkFileName) {
		// INSTALL_OK (0) is the only result treated as success; success resends device info and
		// refetches the catalog after REFRESH_DELAY_MILLIS, anything else shows a failure toast.
		int result = applicationManager.installApplication(apkFileName, StorageType.INTERNAL_MEMORY);
		if (result == INSTALL_OK) {
			messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
			downloadRunnerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startGetAppCatalogJson(null);
				}
			}, REFRESH_DELAY_MILLIS);
		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.InstallFailed), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void setTitleBarManager(TitleBarManager titleBarManager) {
		this.titleBarManager = titleBarManager;
	}

	@Override
	public void onTabChanged(final String tabName) {
		Log.d("soti", "[AppCatalog] Tab changed to: " + tabName);
		// Called for tab switches after onActivityCreated registers the listener; the cache is
		// told of the switch before the list is rebuilt.
		appCatalogCache.switchTab();
		updateAppCatalogView();
	}

	// Shared redraw path for resume, tab change, search and refresh completion.
	private void updateAppCatalogView() {
		int currentTab = tabHost.getCurrentTab();
		updateTabHighlights(currentTab);
		updateListAdapter();
	}

	/*
	Highlights the selection indicator of the current tab and resets the other one.
	*/
	private void updateTabHighlights(final int currentTab) {

		// Any index other than ENTERPRISE_TAB counts as the store tab, so index 0, or any
		// unexpected value, highlights the first tab.
		boolean marketTabSelected = (currentTab == ENTERPRISE_TAB) ? false : true;

		TabWidget thistab = tabHost.getTabWidget();
		thistab.getChildAt(MARKET_TAB).findViewById(R.id.selectionIndicator).
				setBackgroundResource(marketTabSelected ? R.drawable.SelectedTabIndicator : R.drawable.AppCatalogTabBackground);
		thistab.getChildAt(ENTERPRISE_TAB).findViewById(R.id.selectionIndicator).
				setBackgroundResource(!marketTabSelected ? R.drawable.SelectedTabIndicator : R.drawable.AppCatalogTabBackground);
	}

	@Override
	public int getNewItemCount() {
		// The count comes from storage, not the cache, so it reflects the new-status flags that
		// installApp and createDetailsFragment clear.
		return appCatalogStorage.getNewItemCount();
	}

	private void updateListAdapter() {
		// A new adapter is built on each redraw from the cache's filtered list; the unread-count
		// message lets listeners re-query getNewItemCount.
		applicationCatalogAdapter = new ApplicationCatalogAdapter(singleton, appCatalogCache.getFilteredList());
		setListAdapter(applicationCatalogAdapter);
		messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
	}

	/**
	 * Function onListItemClick Click event handler of the list item.
	 */
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		Main activity = (Main) this.getActivity();
		FragmentTransaction fragmentTransaction = activity.getFragmentTransaction();
		AppCatalogDetailsFragment appCatalogDetailsFragment = createDetailsFragment(position);
		appCatalogDetailsFragment.setRetainInstance(true);
		Main.replaceFragment(fragmentTransaction, appCatalogDetailsFragment, logger);
	}

	private AppCatalogDetailsFragment createDetailsFragment(int position) {
		AppCatalogDetailsFragment appCatalogDetailsFragment = new AppCatalogDetailsFragment();
		// Positions are shifted down by one before reading the adapter, so a click at list
		// position 3 opens adapter item 2.
		AppCatalogEntry appCatalogEntry = (AppCatalogEntry) applicationCatalogAdapter.getItem(position - 1);
		// A null entry is only logged; it is still passed to the details fragment and to
		// removeNewStatus.
		if (appCatalogEntry == null) {
			logger.warn("[AppCatalogFragment][createDetailsFragment]Received entry is null");
		}
		appCatalogDetailsFragment.setItem(appCatalogEntry);
		appCatalogStorage.removeNewStatus(appCatalogEntry);
		return appCatalogDetailsFragment;
	}

	// Does nothing when detached or without an activity; otherwise the redraw is queued on the UI
	// thread and the list leaves its refresh state.
	public void refreshComplete() {
		if (!this.isDetached()) {
			final Runnable updateViewAction = new Runnable() {
				@Override
				public void run() {
					updateAppCatalogView();
				}
			};

			final FragmentActivity parentActivity = this.getActivity();
			if (parentActivity != null) {
				parentActivity.runOnUiThread(updateViewAction);
				pullToRefreshListView.refreshComplete();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		logger.debug("[AppCatalogFragment][onDetach] ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The progress manager exists only once onActivityCreated has run, hence the null check;
		// cancel closes both dialogs.
		if (progressBarManager != null) {
			progressBarManager.cancel();
		}
		logger.debug("[AppCatalogFragment][onDestroy] ");

	}

	private final OnSearchUpdate searchListener = new AppCatOnSearchUpdate();

	// Pull-to-refresh is disabled while search is open, and each text change sets the cache filter
	// and redraws the list.
	private class AppCatOnSearchUpdate implements OnSearchUpdate {
		@Override
		public void searchStarted() {
			pullToRefreshListView.setPullEnabled(false);
		}

		@Override
		public void searchClosed() {
			pullToRefreshListView.setPullEnabled(true);
		}

		@Override
		public void searchTextUpdated(String searchText) {
			appCatalogCache.setSearchFilter(searchText);
			updateAppCatalogView();
		}
	}

	private class DownloadRunnerHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(final android.os.Message msg) {
			// Messages carry the file name, user text and title in their data bundle, plus an int
			// under "value" for total or current size; msg.what selects the NotifyTask.
			final Bundle msgBundle = msg.getData();
			final String fileName = msgBundle.getString("fileName");
			final String userMessage = msgBundle.getString("userMessage");
			final String title = msgBundle.getString("title");

			final NotifyTask task = NotifyTask.fromInt(msg.what);

			logger.info("[ApplicationCatalogFragment$DownloadRunnerHandler][handleMessage] " +
					"message[%s] for [%s]", task, fileName);

			switch (task) {
				case NOTIFY_TASK_MESSAGE:
					Toast.makeText(context, userMessage, Toast.LENGTH_SHORT).show();
					break;
				case NOTIFY_TASK_STARTED:
					progressBarManager.show(title, userMessage);
					break;
				case NOTIFY_TASK_ERROR:
				case NOTIFY_TASK_CANCELED:
					progressBarManager.close();
					Toast.makeText(context, userMessage, Toast.LENGTH_SHORT).show();
					break;
				case NOTIFY_TASK_START_PROGRESS:
					// A size-aware start replaces any spinner with a horizontal bar whose maximum
					// is the total size, which later progress values advance.
					int totalSize = msgBundle.getInt("value");
					progressBarManager.close();
					progressBarManager.show(totalSize, title, userMessage);
					break;
				case NOTIFY_TASK_PROGRESS:
					int currentSize = msgBundle.getInt("value");
					progressBarManager.update(currentSize);
					break;
				case NOTIFY_TASK_COMPLETED:
					progressBarManager.close();
					// The completed message's file name is the downloaded package path handed to
					// the installer.
					installApplication(fileName);
					break;
				default:
					break;
			}
			// Returning true marks every message handled, including unknown tasks.
			return true;
		}

	}

    // Holds one spinner dialog and one horizontal progress dialog, reused across downloads.
    class ApkProgressBarManager {

		private final DownloadProgressDialog progressDialog;
		private final DownloadProgressDialog spinnerDialog;

		ApkProgressBarManager(final Context context) {
			progressDialog = new DownloadProgressDialog(context);
			spinnerDialog = new DownloadProgressDialog(context);
		}

		private void setParams(final DownloadProgressDialog dialog, final String title, final String msg) {
			// Hiding both dialogs first means at most one of them is visible after any show call.
			close();
			dialog.setMessage(msg);
			dialog.setTitle(title);
			dialog.setCancelable(false);
		}

		public void show(final int totalSize, final String title, final String msg) {
			setParams(progressDialog, title, msg);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(totalSize);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		public void show(final String title, final String msg) {
			setParams(spinnerDialog, title, msg);
			spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			spinnerDialog.show();
		}

		public void update(int progress) {
			progressDialog.setProgress(progress);
		}

		/**
		 * hide keeps both dialogs for reuse; cancel is called from onDestroy.
		 */
		public void close() {
			spinnerDialog.hide();
			progressDialog.hide();
		}

		public void cancel() {
			spinnerDialog.cancel();
			progressDialog.cancel();
		}
	}
}
