/*
 * Shows one folder of the content library as a pull-to-refresh list. The user can step into
 * folders, open documents that are already stored, or start their download, and the fragment
 * reacts to sync and block-progress callbacks from the status listener. Changes to the data are
 * routed through a Handler: MSG_UPDATE_LIST_VIEW reloads the children of currentFolderId and
 * rebuilds the adapter, while MSG_INVALIDATE_ADAPTER only redraws rows, and bursts of it are
 * merged after a delay. The shared state is currentFolderId, currentItem, listItems and the scroll
 * position, which the scroll listener records and each reload restores. The listener is registered
 * in onStart, and in onStop it is cleared along with all pending handler messages.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadInfo;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadState;
import net.quaritor.mobicontrol.contentmanagement.ContentFileHandler;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStatusListener;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.OnSearchUpdate;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * Members are injected twice, once in the constructor and again in onAttach, so every injected
 * field is set before any lifecycle callback runs.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ContentLibraryFragment extends ListFragment implements BackKeyOverrideHandler, NewItemCounter, ContentLibraryCallback, DocumentClickListener, PullToRefreshListener.OnRefresh {

    /**
     * Bundle key for currentFolderId, written in onSaveInstanceState and read back in onCreateView
     * before the list is built.
     */
    public static final String CURRENT_FOLDER = "currentFolder";
    /**
     * Text size applied to every row of the options dialog through its adapter's getView override.
     */
    private static final int MENU_FONT_SIZE = 16;
    /**
     * Message codes that MessageCallback dispatches on; any other code is consumed without action.
     */
    private static final int MSG_INVALIDATE_ADAPTER = 2;
    private static final int MSG_UPDATE_LIST_VIEW = 1;

    /**
     * Delay in milliseconds before a queued adapter invalidation runs, so all progress callbacks
     * within one 330 ms window lead to a single redraw.
     */
    private static final int UPDATE_DELAY = 330;

    @Inject
    private Context context;
    @Inject
    private Environment environment;
    @Inject
    private FileSystem fileSystem;
    @Inject
    private MessageBus messageBus;
    @Inject
    private StateMachineApi stateMachine;
    @Inject
    private OutgoingConnection connection;
    @Inject
    private Logger logger;
    @Inject
    private ContentLibraryStatusListener contentLibraryStatusListener;

    @Inject
    private ContentLibraryStorage storage;

    @Inject
    private ContentDownloadManager downloadManager;

    /**
     * Created at field initialisation, so it runs messages on the looper of the thread that
     * constructs the fragment, and every list and adapter change happens there.
     */
    private final Handler handler = new Handler(new MessageCallback());

    private RefreshableListView fileList;
    private TextView downloadedCount;
    private TextView queuedCount;
    /**
     * 0L stands for the library root: handleBackKey does not consume back there, and
     * updateListView() falls back to item 0L.
     */
    private long currentFolderId = 0L;
    private SashText sashText;
    /**
     * Folder whose name is shown as the title; null gives the generic content management title.
     */
    private ContentInfoItem currentItem;
    private ContentLibraryAdapter adapter;
    private TitleBarManager titleBarManager;
    private File destinationFile;
    /**
     * Rows currently shown, whether the children of a folder or search results; onListItemClick
     * indexes into it.
     */
    private List<ContentInfoItem> listItems;
    /**
     * Scroll state saved by ListScrollListener only when scrolling stops, and reapplied by
     * returnToLastPosition after every reload and resume.
     */
    private int listViewPosition;
    private int topPosition;

    public ContentLibraryFragment() {
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the folder id is saved; the list itself is rebuilt from storage on restore.
        outState.putLong(CURRENT_FOLDER, currentFolderId);
    }

    private void updateTitleBar(final TitleBarManager titleMgr) {
        if (titleMgr != null && getActivity() != null) {
            // A null currentItem means the root, so the title falls back to the generic string
            // resource.
            titleMgr.setTitle(currentItem == null ? getActivity().getString(R.string.content_management_title) : currentItem.getFriendlyName());
        }
    }

    @Override
    public void syncStart(final int fileCount, final long totalSize) {
        // Flags the sync as in progress in storage, then refreshes the downloaded and queued
        // counters.
        storage.setFileSyncStatus(false);
        updateLastSynStatus();
    }

    @Override
    public void syncEnd() {
        storage.setFileSyncStatus(true);
        // Ends the pull-to-refresh animation that a pull gesture started through startRefresh.
        fileList.refreshComplete();
        updateLastSynStatus();
        updateListView(currentFolderId);
        // Other components listening on the bus are told that the unread count may have changed
        // after the sync.
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
    }

    @Override
    public void onDisconnect() {
        logger.debug("[ContentManagementFragment][onDisconnect]!!! Disconnected, cleaning downloads");
        // Only schedules a redraw, so rows show the current download state after the connection
        // drops.
        updateItemsInListView();
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void blockReceived(final int id, final int version, final long currentBlock, final long totalBlocks, final long lastBlockSize) {
        // Progress is applied only to downloads tracked by the download manager; blocks for any
        // other id and version are ignored.
        final ContentDownloadInfo item = downloadManager.getDownloadingItem(id, version);
        if (item != null) {
            updateDownloadInfo(item, currentBlock, totalBlocks, lastBlockSize, id, version);
            updateItemsInListView();
        }
    }

    private void updateDownloadInfo(final ContentDownloadInfo item, final long currentBlock, final long totalBlocks, final long lastBlockSize, final int id,
            final int version) {
        Assert.notNull(item, "it should not be null");
        item.setDownloadedSize(currentBlock);
        // Progress is counted in block indexes, so the total is the last index. With totalBlocks
        // 5, completion fires when currentBlock reaches 4, and with a block size of 1024 and
        // lastBlockSize 300 the file size is 1024*4+300 = 4396.
        item.setTotalSize(totalBlocks - 1);
        if (currentBlock >= totalBlocks - 1) {
            final long fileSize = ContentDownloadInfo.getBlockSize() * currentBlock + lastBlockSize;
            downloadComplete(id, version, fileSize, item.isUserInitiated());
        }
    }

    private void downloadComplete(final int id, final int version, final long fileSize, final boolean userInitiated) {
        final ContentInfoItem item = storage.getItem(id, version);
        logger.debug("[ContentLibraryFragment][downloadComplete] %s", item);

        if (item != null) {
            updateDownloadState(item, fileSize, ContentDownloadState.Downloaded);
            updateLastSynStatus();
            // The file opens by itself only when the user started the download and the item is
            // on-demand; background downloads just update state.
            if (userInitiated && item.isOnDemand()) {
                openFile(item);
            }
        }
    }

    private void updateItemsInListView() {
        // Coalesce adapter invalidations: only one is pending at a time
        if (!handler.hasMessages(MSG_INVALIDATE_ADAPTER)) {
            // A message that is already pending absorbs later requests until it runs, so the
            // adapter is invalidated at most once per delay window.
            handler.sendEmptyMessageDelayed(MSG_INVALIDATE_ADAPTER, UPDATE_DELAY);
        }
    }

    @Override
    public void onDocumentDetailsClick(final ContentInfoItem item, final int position) {
        // Assumes the host activity is Main, which supplies the transaction and the title bar.
        final Main activity = (Main) getActivity();
        final FragmentTransaction ft = activity.getFragmentTransaction();
        // Enter and exit animations, then the reverse pair used when the back stack pops to this
        // list.
        ft.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left,
                net.quaritor.mobicontrol.common.R.anim.slide_in_left, net.quaritor.mobicontrol.common.R.anim.slide_out_right);
        Main.replaceFragment(ft, createDetailsFragment(item), logger);
    }

    private static ContentLibraryDetailsFragment createDetailsFragment(final ContentInfoItem item) {
        final ContentLibraryDetailsFragment detailsFragment = new ContentLibraryDetailsFragment();
        final Bundle arguments = new Bundle();
        // The details fragment receives only the item id under "id" and is expected to load the
        // item itself.
        arguments.putLong("id", item.getId());
        detailsFragment.setArguments(arguments);
        return detailsFragment;
    }

    private void deleteAllDocuments() {
        // The returned count both picks the plural form of the toast and fills in its number; the
        // counters and the list are refreshed afterwards.
        final int count = storage.deleteOnDemandFilesContent();
        Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.cm_cleared_cache, count, count), Toast.LENGTH_SHORT).show();
        updateLastSynStatus();
        updateListView();
    }

    private void downloadAllDocuments() {
        // Candidates are all files in the library; the filter below keeps only those whose stored
        // size differs from their declared size.
        final List<ContentInfoItem> items = storage.getAllFiles();
        final ContentFileHandler fileHandler = new ContentFileHandler(context, storage, downloadManager, connection, fileSystem, environment);
        try {
            fileHandler.initiateMultipleDownload(
                    FIterable.of(items).filter(new F<Boolean, ContentInfoItem>() {
                        @Override
                        public Boolean f(final ContentInfoItem contentInfoItem) {
                            // For example, an item declaring 2048 bytes with 0 stored is queued
                            // again, while one with 2048 stored is skipped as complete.
                            return hasDifferentSize(contentInfoItem);
                        }

                        private boolean hasDifferentSize(final ContentInfoItem contentInfoItem) {
                            final long val1 = contentInfoItem.getFileSize();
                            final long val2 = contentInfoItem.getFileSizeOnStorage();
                            return val1 != val2;
                        }
                    }).toList(),
                    false);
            updateLastSynStatus();
        } catch (final IOException e) {
            // A failure here is only logged, while a single-file download shows an error dialog.
            logger.error("[ContentManagementFragment][downloadAllDocuments] Failed to start download", e);
        }

    }

    @Override
    public boolean handleBackKey() {
        final boolean handled;
        // At the root, back is left to the activity; inside a folder it moves to the parent, or to
        // the root when the folder record is gone.
        if (currentFolderId == 0L) {
            handled = false;
        } else {
            final ContentInfoItem rec = storage.getItem(currentFolderId);
            updateListView(rec != null ? rec.getParentId() : 0L);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved folder must be restored before createListOfDocuments runs below, or the
            // root would be shown.
            currentFolderId = savedInstanceState.getLong(CURRENT_FOLDER);
        }

        // Layouts are inflated with the content management theme layered over the application
        // context instead of the activity theme.
        final Context themedContext = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.MobiControl_ContentManagement);
        final LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
        final View view = themedInflater.inflate(R.layout.fragment_content_management, null);
        downloadedCount = (TextView) view.findViewById(R.id.downloaded_count);
        queuedCount = (TextView) view.findViewById(R.id.queued_count);
        // An initial list is built here; onStart builds it again from fresh storage data.
        listItems = createListOfDocuments(currentFolderId);
        setListAdapter(createListAdapter(listItems));
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Scroll positions tracked here feed listViewPosition and topPosition.
        listView.setOnScrollListener(new ListScrollListener());
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Main main = (Main) getActivity();
        titleBarManager = main.getTitleBarManager();
        sashText = new SashText();
        // Two sash labels are registered in order, "new" and then "expiring", all sized from the
        // list icon dimensions; the adapter receives sashText to draw them on rows.
        sashText.addText(getString(R.string.cm_new),
                getResources().getDimension(R.dimen.list_icon_size),
                Typeface.SANS_SERIF,
                getResources().getDimension(R.dimen.sash_text_size),
                getResources().getColor(R.color.sash_text_color),
                getResources().getDimension(R.dimen.sash_offset));

        sashText.addText(getString(R.string.cm_expiring),
                getResources().getDimension(R.dimen.list_icon_size),
                Typeface.SANS_SERIF,
                getResources().getDimension(R.dimen.sash_text_size),
                getResources().getColor(R.color.sash_text_color),
                getResources().getDimension(R.dimen.sash_offset));

    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout's list must be a RefreshableListView, or this cast fails.
        fileList = (RefreshableListView) getListView();
        fileList.setCacheColorHint(0);
        final TextView refreshCaption = (TextView) fileList.getPullContentView().findViewById(R.id.pull_text);
        final ImageView refreshImage = (ImageView) fileList.getPullContentView().findViewById(R.id.pull_arrow);
        // This fragment becomes the status listener before the list loads, so sync and block
        // callbacks from then on reach it.
        registerListeners();
        fileList.setListRefreshListener(
                new PullToRefreshListener(context, fileList, refreshCaption, refreshImage, R.anim.flip, R.anim.flip_back, this));
        // Rebuilt because storage may have changed while the fragment was stopped.
        listItems = createListOfDocuments(currentFolderId);
        setListAdapter(createListAdapter(listItems));
        updateLastSynStatus();
    }

    private ListAdapter createListAdapter(final List<ContentInfoItem> items) {
        adapter = new ContentLibraryAdapter(context, items, downloadManager, storage, sashText, this);
        return adapter;
    }

    private List<ContentInfoItem> createListOfDocuments(final long id) {
        // The list from storage is wrapped read-only; changes come only through a fresh reload.
        return Collections.unmodifiableList(storage.getChildren(id));
    }

    public void refresh() {
        // Records a new sync time in storage, then reloads the current folder.
        storage.updateFileSyncTime();
        updateListView(currentFolderId);
    }

    private void updateDownloadState(final ContentInfoItem item, final long fileSize, final ContentDownloadState downloadState) {
        // Download state is changed only for items the download manager tracks, but the Downloaded
        // case still updates storage for untracked items.
        final ContentDownloadInfo cdi = downloadManager.getDownloadingItem(item.getFileId(), item.getFileVersion());
        if (cdi != null) {
            cdi.setDownloadState(downloadState);
            updateItemsInListView();
        }
        // Only the Downloaded state stores the final size, the downloaded flag and the current
        // date.
        if (downloadState == ContentDownloadState.Downloaded) {
            item.setFileSize(fileSize);
            item.setDownloaded(true);
            item.setDownloadedDate(new Date());
            storage.storeDownloaded(item);
        }
    }

    private final OnSearchUpdate searchListener = new OnSearchUpdate() {
        @Override
        public void searchStarted() {
            // The pull gesture is disabled while searching, so a refresh cannot replace the search
            // results.
            fileList.setPullEnabled(false);
        }

        @Override
        public void searchClosed() {
            fileList.setPullEnabled(true);
            // Closing a search shows the current folder again instead of the last results.
            updateListView(currentFolderId);
        }

        @Override
        public void searchTextUpdated(final String s) {
            if (storage != null) {
                // Results are searched across storage, not the current folder, and replace
                // listItems so clicks index into them.
                listItems = storage.searchItems(s);
                setListAdapter(createListAdapter(listItems));
            }
        }
    };

    private final View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The row order follows the cm_options array, and optionsMenuClickListener relies on
            // it by index.
            final ListAdapter optionsAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.select_dialog_item,
                    android.R.id.text1,
                    getResources().getStringArray(R.array.cm_options)) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    final View v = super.getView(position, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextSize(MENU_FONT_SIZE);
                    return v;
                }
            };
            builder.setAdapter(optionsAdapter, optionsMenuClickListener);
            builder.setTitle(context.getString(R.string.ActionsTitle));
            builder.show();
        }
    };

    private void openOrDownloadFile(final ContentInfoItem item, final boolean userInitiated, final View listItemView) {
        // A stored payload means it opens at once; otherwise the row shows a spinner and a
        // download starts.
        final boolean downloaded = item.hasPayload();
        if (downloaded) {
            openFile(item);
        } else {
            showProgressBar(listItemView);
            initiateFileDownload(item, userInitiated);
        }
    }

    private void showProgressBar(final View listItemView) {
        final ProgressBar progressBar = (ProgressBar) listItemView.findViewById(R.id.progress);
        final TextView descriptionTextView = (TextView) listItemView.findViewById(R.id.cm_file_description);
        // The spinner is indeterminate and replaces the description until the adapter redraws the
        // row with real progress.
        progressBar.setIndeterminate(true);
        descriptionTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initiateFileDownload(final ContentInfoItem item, final boolean userInitiated) {
        final ContentFileHandler fileHandler = new ContentFileHandler(context, storage, downloadManager, connection, fileSystem, environment, item.getId());
        // Downloads start only while the state machine is CONNECTED; otherwise the user gets a
        // no-connection error and nothing is queued.
        if (stateMachine.getCurrentState() == StateId.CONNECTED) {
            try {
                fileHandler.initiateDownload(userInitiated);
            } catch (final IOException e) {
                fileHandler.showFileError(getActivity(), R.string.cm_failed_to_download);
                logger.error("[ContentManagementFragment][initiateFileDownload] Failed", e);
            }
        } else {
            fileHandler.showFileError(getActivity(), R.string.cm_error_no_connection);
        }
    }

    private void registerListeners() {
        // The status listener holds one callback target; unregisterListeners clears it with null.
        contentLibraryStatusListener.setListener(this);
    }

    private void unregisterListeners() {
        contentLibraryStatusListener.setListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending reloads and invalidations so none touch views or the adapter after the
        // fragment stops.
        handler.removeCallbacksAndMessages(null);
        titleBarManager.disableSearchButton();
        titleBarManager.disableSettingsButton();
        unregisterListeners();
    }

    private void updateLastSynStatus() {
        // Counts are read on the calling thread, and the text is set in a posted runnable that is
        // skipped when the fragment is no longer attached.
        final int downloaded = storage.getDownloadedCount();
        final int totalCount = storage.getTotalCount();
        final int queued = downloadManager.getNumberOfQueued();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ((getActivity()) != null) {
                    downloadedCount.setText(getString(R.string.cm_downloaded_numbers, downloaded, totalCount) + " ");
                    queuedCount.setText(String.valueOf(queued) + " ");
                }
            }
        });
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Positions are offset by one: position 0 is a row that is not in listItems, so position 1
        // maps to index 0.
        final ContentInfoItem item = listItems.get(position - 1);
        if (titleBarManager.isInSearchMode()) {
            // Search is closed before navigating, so the click acts on the item rather than on a
            // stale search state.
            titleBarManager.cancelSearchMode();
        }
        if (item.isFolder()) {
            currentItem = item;
            // updateListView reloads currentItem from storage by this id, so the assignment above
            // only matters until then.
            updateListView(item.getId());
        } else {
            openOrDownloadFile(item, true, v);
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    @Override
    public void onResume() {
        super.onResume();
        // The title bar buttons are set on each resume and disabled in onStop, so they belong only
        // to the visible fragment.
        titleBarManager.setSearchButton(R.drawable.ic_search, searchListener, R.string.cm_search_hint);
        titleBarManager.setSettingsButton(R.drawable.ic_settings, settingsListener);
        updateListView(currentFolderId);
        if (destinationFile != null && destinationFile.exists()) {
            destinationFile.delete();
            destinationFile = null;
        }
        returnToLastPosition();
    }

    private void returnToLastPosition() {
        // Applies the first visible row and its pixel offset recorded by the scroll listener.
        getListView().setSelectionFromTop(listViewPosition, topPosition);
    }

    @Override
    public void updateListView(final long contentItemId) {
        logger.debug("[ContentLibraryFragment][updateListView][handle] start for id:%s", contentItemId);
        // Switches to a new folder; the no-argument version below keeps the folder id and falls
        // back to the root item for the title when the folder record is missing.
        currentFolderId = contentItemId;
        currentItem = storage.getItem(currentFolderId);
        logger.debug("[ContentLibraryFragment][updateListView][handle] current Item:%s", currentItem);
        updateLastSynStatus();
        postUpdateMessage();
        logger.debug("[ContentLibraryFragment][updateListView][handle] end");
    }

    @Override
    public void updateListView() {
        currentItem = storage.getItem(currentFolderId);
        if (currentItem == null) {
            currentItem = storage.getItem(0L);
            logger.debug("[ContentLibraryFragment][updateListView] update %s", currentItem);
        }
        postUpdateMessage();
    }

    private void postUpdateMessage() {
        // arg1 carries the rebuild flag; 1 makes reloadDocumentList create a new adapter instead
        // of updating the existing one.
        android.os.Message msg = handler.obtainMessage(MSG_UPDATE_LIST_VIEW, 1, 0);
        handler.sendMessage(msg);
    }

    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final android.os.Message message) {
            if (message.what == MSG_UPDATE_LIST_VIEW) {
                reloadDocumentList(message.arg1 == 1);
            } else if (message.what == MSG_INVALIDATE_ADAPTER) {
                adapter.invalidate();
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    }

    private void openFile(final ContentInfoItem item) {
        final ContentFileHandler fileHandler = new ContentFileHandler(getActivity(), storage, downloadManager, connection, fileSystem, environment, item.getId());
        try {
            fileHandler.openFile();
            // The item is marked read only after the open succeeds, and the unread count change is
            // then announced on the bus.
            storage.updateRead(item.getId(), true);
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
        } catch (final ActivityNotFoundException notFoundException) {
            // Both a missing viewer app and an I/O error show the same no-association message.
            fileHandler.showFileError(getActivity(), R.string.cm_extention_has_no_assossiation);
            logger.error("ActivityNotFoundException. fileName:" + item.getFile().getName(), notFoundException);
        } catch (final IOException e) {
            logger.error("IOException", e);
            fileHandler.showFileError(getActivity(), R.string.cm_extention_has_no_assossiation);
        }
    }

    private final DialogInterface.OnClickListener optionsMenuClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int item) {
            // Indexes follow the cm_options array: 0 downloads all incomplete files, 1 clears
            // on-demand content, and any other index does nothing.
            if (item == 0) {
                downloadAllDocuments();
            } else if (item == 1) {
                deleteAllDocuments();
            }
        }
    };

    @Override
    public int getNewItemCount() {
        return storage.getNewFileCount();
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {
        /**
         * Latest first visible index and offset, copied to the fragment only once scrolling is
         * idle, so positions from the middle of a fling are not saved.
         */
        private int firstItem, top;

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                listViewPosition = firstItem;
                topPosition = top;
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            // Skipped while no rows are visible, so an empty layout pass does not overwrite the
            // last real position.
            if (visibleItemCount != 0) {
                firstItem = firstVisibleItem;
                final View v = view.getChildAt(0);
                // The offset is negative when the first row is partly scrolled off;
                // setSelectionFromTop restores that same offset.
                top = (v == null) ? 0 : v.getTop();
            }
        }
    }

    @Override
    public void startRefresh() {
        Toast.makeText(context, R.string.cm_synchronizing, Toast.LENGTH_SHORT).show();
        // The refresh only asks the connection manager to send device info; the sync that follows
        // ends in syncEnd, which stops the animation.
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_MANAGER", "send_device_info"));
    }

    private void reloadDocumentList(final boolean recreateAdapter) {
        // Reload order: title first, then the folder's children, the adapter, the saved scroll
        // position and finally the counters.
        updateTitleBar(titleBarManager);
        listItems = createListOfDocuments(currentFolderId);
        logger.debug("[ContentLibraryFragment][reloadDocumentList] items:%s", listItems);
        if (recreateAdapter) {
            setListAdapter(createListAdapter(listItems));
        } else {
            adapter.updateAdapter(listItems);
        }
        returnToLastPosition();
        updateLastSynStatus();
    }
}
