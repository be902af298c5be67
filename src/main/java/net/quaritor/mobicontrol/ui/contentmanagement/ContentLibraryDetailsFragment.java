/*
 * Shows one content library document with its metadata and lets the user open it, download it or
 * delete its old versions, while tracking download progress. onCreateView injects dependencies,
 * looks up the item from the fragment arguments and fills the views. onActivityCreated fetches the
 * title bar manager, which onStart then uses. Between onStart and onStop the fragment listens for
 * block transfer messages: it drives a progress bar and, when the last block arrives, reloads the
 * item from storage and refreshes the screen. The item field is shared by the click handlers, the
 * background delete task and the message handler.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.inject.Inject;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentFileHandler;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.contentmanagement.FileIconType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

/**
 * The injected fields below are filled by injectMembers in onCreateView rather than by a
 * constructor, which is the case this suppression covers.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ContentLibraryDetailsFragment extends Fragment implements View.OnClickListener, MessageListener, BackKeyOverrideHandler {

    @Inject
    private ContentLibraryStorage storage;
    @Inject
    private OutgoingConnection connection;
    @Inject
    private FileSystem fileSystem;
    @Inject
    private Environment environment;
    @Inject
    private MessageBus messageBus;
    @Inject
    private Logger logger;
    /**
     * Used only by isItemQueued; the separately injected downloadManager field is the one passed
     * to the file handler and used by the delete task.
     */
    @Inject
    private ContentDownloadManager contentDownloadManager;

    /**
     * Themed wrapper used to inflate the layout, to apply no-data text appearances and to build
     * toasts.
     */
    private ContextThemeWrapper context;
    private ImageView documentIcon;
    private TextView documentTitle;
    private Button docOpenBtn;
    private Button docDownloadBtn;
    private TextView docExpiredBtn;
    private TextView documentDesc;
    /**
     * Null when storage has no matching record; replaced by a fresh copy from storage once a
     * download finishes.
     */
    private ContentInfoItem item;
    private View descriptionPanel;
    private DateFormat dateFormat;
    private TextView docSize;
    private TextView docModified;
    private TextView docCategory;
    private TextView docNotBefore;
    private TextView docNotAfter;
    private TextView docDownloadMethod;
    private TextView docVersion;
    private ContentFileHandler fileHandler;
    private ProgressBar progressBar;
    /**
     * Hidden while download progress is shown and made visible again when the transfer completes.
     */
    private View version_panel;
    @Inject
    private ContentDownloadManager downloadManager;
    private ImageButton versionBtn;
    /**
     * Set in onActivityCreated, so it is available by the time onStart configures the title bar.
     */
    private TitleBarManager titleBarManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must happen before storage is used below to resolve the item.
        BaseApplication.getInjector().injectMembers(this);

        context = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.MobiControl_ContentManagement);
        // Cloning the inflater makes the inflated layout pick up the content management theme.
        inflater = inflater.cloneInContext(context);
        View view = inflater.inflate(R.layout.fragment_content_management_details, null);
        dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());

        documentIcon = (ImageView) view.findViewById(R.id.document_icon);
        documentTitle = (TextView) view.findViewById(R.id.document_title);
        docOpenBtn = (Button) view.findViewById(R.id.document_open_btn);
        docDownloadBtn = (Button) view.findViewById(R.id.document_download_btn);
        docExpiredBtn = (TextView) view.findViewById(R.id.document_expired);
        docOpenBtn.setOnClickListener(this);
        docDownloadBtn.setOnClickListener(this);
        descriptionPanel = view.findViewById(R.id.description_panel);
        version_panel = view.findViewById(R.id.version_panel);
        documentDesc = (TextView) view.findViewById(R.id.cm_description_data);
        docVersion = (TextView) view.findViewById(R.id.cm_version_data);

        docSize = (TextView) view.findViewById(R.id.cm_size_data);
        docModified = (TextView) view.findViewById(R.id.cm_modified_data);
        docCategory = (TextView) view.findViewById(R.id.cm_category_data);
        docNotBefore = (TextView) view.findViewById(R.id.cm_not_before_data);
        docNotAfter = (TextView) view.findViewById(R.id.cm_not_after_data);
        docDownloadMethod = (TextView) view.findViewById(R.id.cm_download_method_data);
        progressBar = (ProgressBar) view.findViewById(R.id.file_progress_bar);
        versionBtn = (ImageButton) view.findViewById(R.id.version_button);
        versionBtn.setOnClickListener(this);

        // Two argument forms are accepted: a long record "id", or a "fileId" and "fileVersion"
        // pair like the one createVersionsFragment builds. For example, {fileId: 7, fileVersion:
        // 2} looks up version 2 of file 7.
        if (getArguments().containsKey("id")) {
            long id = getArguments().getLong("id");
            item = storage.getItem(id);
        } else {
            int fileId = getArguments().getInt("fileId");
            int fileVersion = getArguments().getInt("fileVersion");
            item = storage.getItem(fileId, fileVersion);
        }

        View fileDetails = view.findViewById(R.id.file_details_panel);
        View noFileDetails = view.findViewById(R.id.no_file_panel);
        if (item != null) {
            fileDetails.setVisibility(View.VISIBLE);
            noFileDetails.setVisibility(View.GONE);

            // The file handler exists only when an item was found; open and download call it
            // without a null check.
            fileHandler = new ContentFileHandler(getActivity(), storage, downloadManager, connection, fileSystem, environment, item.getId());
            fillView(item);
        } else {
            fileDetails.setVisibility(View.GONE);
            noFileDetails.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Obtains the title bar manager from the hosting activity
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be Main, otherwise this cast throws.
        Main main = (Main) getActivity();
        titleBarManager = main.getTitleBarManager();
    }


    /**
     *   Populate fields from item
     *
     *   @param item
     */
    private void fillView(ContentInfoItem item) {
        documentTitle.setText(item.getFriendlyName());
        // The icon is chosen from the extension of the item's source file.
        documentIcon.setImageResource(FileIconType.getIconIdByExt(item.getSourceFile()));
        updateButton(item);
        String description = item.getDescription();
        if (TextUtils.isEmpty(description)) {
            descriptionPanel.setVisibility(View.GONE);
        } else {
            descriptionPanel.setVisibility(View.VISIBLE);
            documentDesc.setText(description);
        }
        // Modification and validity dates are epoch milliseconds, wrapped in Date and formatted
        // with the device's locale date format.
        docModified.setText(dateFormat.format(new Date(item.getFileModDate())));
        docSize.setText(FileUtils.getFileSizeString(getResources(), item.getFileSize()));
        docVersion.setText(item.getVersionNo());

        // A value of zero or less means no start limit, so a placeholder is shown in the no-data
        // style.
        if (item.getNotBefore() > 0) {
            docNotBefore.setText(dateFormat.format(new Date(item.getNotBefore())));
        } else {
            docNotBefore.setText(R.string.cm_no_data);
            docNotBefore.setTextAppearance(context,
                    R.style.MobiControl_Details_Secondary_TextAppearance_NoData);
        }
        if (item.getNotAfter() > 0) {
            docNotAfter.setText(dateFormat.format(new Date(item.getNotAfter())));
            // A not-after date that isExpiring reports as close is drawn in the expiring colour.
            if (item.isExpiring()) {
                docNotAfter.setTextColor(getResources().getColor(R.color.document_expiring_date));
            }
        } else {
            docNotAfter.setText(R.string.cm_no_data);
            docNotAfter.setTextAppearance(context,
                    R.style.MobiControl_Details_Secondary_TextAppearance_NoData);
        }

        docDownloadMethod.setText(item.isOnDemand() ? R.string.cm_download_method_on_demand : R.string.cm_download_method_push);

        // With no labels a placeholder is shown; otherwise labels are joined with commas, so
        // ["HR", "Policies"] becomes "HR, Policies".
        if (item.getLabels().isEmpty()) {
            docCategory.setText(getActivity().getString(R.string.cm_no_data));
            docCategory.setTextAppearance(context,
                    R.style.MobiControl_Details_Secondary_TextAppearance_NoData);
        } else {
            docCategory.setText(Joiner.on(", ").join(item.getLabels()));
        }
    }

    /**
     * Exactly one state is shown, checked in priority order: expired, then queued, then payload
     * present or absent. An expired item that is also queued shows only the expired label; a
     * queued item shows a disabled download button.
     */
    private void updateButton(ContentInfoItem item) {
        if (item.isExpired()) {
            docDownloadBtn.setVisibility(View.GONE);
            docOpenBtn.setVisibility(View.GONE);
            docExpiredBtn.setVisibility(View.VISIBLE);
        } else if (isItemQueued(item)) {
            docDownloadBtn.setVisibility(View.VISIBLE);
            docDownloadBtn.setEnabled(false);
            docOpenBtn.setVisibility(View.GONE);
            docExpiredBtn.setVisibility(View.GONE);
        } else {
            docExpiredBtn.setVisibility(View.GONE);
            if (item.hasPayload()) {
                docDownloadBtn.setVisibility(View.GONE);
                docOpenBtn.setVisibility(View.VISIBLE);
                docOpenBtn.setEnabled(true);
            } else {
                docOpenBtn.setVisibility(View.GONE);
                docDownloadBtn.setVisibility(View.VISIBLE);
                docDownloadBtn.setEnabled(true);
            }
        }
    }

    /**
     * Is content queued or not
     * 
     * @param item
     * @return true if queued else false
     */
    private boolean isItemQueued(ContentInfoItem item) {
        // An item counts as queued when the download manager holds an entry for its fileId and
        // fileVersion pair.
        return contentDownloadManager.getDownloadingItem(item.getFileId(), item.getFileVersion()) != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so progress updates are processed only while
        // the fragment is started.
        messageBus.registerListener("net.quaritor.mobicontrol.block_transfered", this);

        titleBarManager.setTitle(R.string.cm_doc_details);
        titleBarManager.disableSearchButton();
        // The settings button is reused as a trash-can button that asks whether to delete old
        // versions.
        titleBarManager.setSettingsButton(R.drawable.ic_trashcan, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDeleteVersionsDialog();
            }
        });
    }

    /**
     * Ask whether old versions should be deleted
     */
    private void startDeleteVersionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.cm_dlg_delete_old_versions_title)
               .setMessage(R.string.cm_dlg_delete_old_versions);
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item can be null when the no-file panel is showing, so deletion is skipped
                // then.
                if (item != null) {
                    deleteOldVersions(item.getFileId());
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }


    /**
     *   Delete old versions
     *
     *   @param fileToDeleteId
     */
    private void deleteOldVersions(final int fileToDeleteId) {
        // Storage and download manager work runs on a background thread; onPostExecute then
        // updates the button and shows a toast on the UI thread.
        AsyncTask<Integer, Void, Void> deleteTask = new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params) {
                int id = params[0];
                // Older stored versions are deleted first, then any pending download entry for the
                // current item is removed, then rollbackDownloadedDocument runs for the same file
                // id.
                storage.deleteOldVersionsOfDocument(id);
                downloadManager.removeDownloadingItem(item);
                storage.rollbackDownloadedDocument(id);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The in-memory item is reused here, not reloaded from storage, so only the queued
                // state is read fresh.
                updateButton(item);
                Toast.makeText(context,
                        context.getString(R.string.cm_delete_old_versions_done, item.getFriendlyName()),
                        Toast.LENGTH_SHORT).show();
            }
        };
        deleteTask.execute(fileToDeleteId);
    }

    @Override
    public void onStop() {
        super.onStop();
        messageBus.unregisterListener("net.quaritor.mobicontrol.block_transfered", this);
    }

    /**
     * On click action
     */
    @Override
    public void onClick(View v) {
        // Views are matched by reference against the buttons stored in onCreateView.
        if (v == docOpenBtn) {
            open();
        } else if (v == docDownloadBtn) {
            download();
        } else if (v == versionBtn) {
            switchToVersionFragment();
        }
    }

    /**
     *   Switch fragment to show versions
     */
    private void switchToVersionFragment() {
        Main main = (Main) getActivity();
        FragmentTransaction fragmentTransaction = main.getFragmentTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        // The four animations cover entering and leaving, plus the reverse pair used when the
        // transaction is popped.
        Main.replaceFragment(fragmentTransaction, createVersionsFragment(item), logger);
    }

    /**
     *   Create fragment to show versions of the file
     *
     *   @param item
     *   @return fragment to show versions
     */
    private static Fragment createVersionsFragment(ContentInfoItem item) {
        ContentLibraryVersionsFragment detailsFragment = new ContentLibraryVersionsFragment();
        Bundle args = new Bundle();
        // Passes the same "fileId" and "fileVersion" keys that this fragment's own fallback branch
        // reads.
        args.putInt("fileId", item.getFileId());
        args.putInt("fileVersion", item.getFileVersion());
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    /**
     * Open file content
     */
    private void open() {
        // The read flag and the unread-count message are updated only if openFile does not throw.
        // Any failure is reported as a missing app association for the file type.
        try {
            fileHandler.openFile();
            storage.updateRead(item.getId(), true);
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
        } catch (Exception e) {
            fileHandler.showFileError(getActivity(), R.string.cm_extention_has_no_assossiation);
        }
    }

    /**
     * Only initiate the download; progress arrives through block transfer messages.
     */
    private void download() {
        try {
            // The button is disabled only after the download starts; later progress messages keep
            // it disabled until completion. FileNotFoundException must be caught before
            // IOException because it is a subclass of it.
            fileHandler.initiateDownload(false);
            docDownloadBtn.setEnabled(false);
        } catch (FileNotFoundException e) {
            fileHandler.showFileError(getActivity(), R.string.cm_failed_to_download_file_deleted);
        } catch (IOException e) {
            fileHandler.showFileError(getActivity(), R.string.cm_failed_to_download);
        }
    }

    @Override
    public void receive(Message msg) throws MessageListenerException {
        if (msg.isSameDestination("net.quaritor.mobicontrol.block_transfered")) {
            String action = msg.getAction();

            Bundle extras = msg.getExtraData();
            if ("apply".equals(action)) {

                int fileId = extras.getInt("fileId");
                int fileVersion = extras.getInt("fileVersion");
                // Only messages for this exact file and version are processed; transfers for other
                // documents are ignored.
                if (item != null && fileId == item.getFileId() && fileVersion == item.getFileVersion()) {
                    final long current = extras.getLong("current_block");
                    // One is subtracted so that the last block index reaches the progress maximum.
                    // With total_blocks 10 the maximum is 9, and current_block 9 counts as
                    // complete. With total_blocks 1 the maximum is 0, so the first message already
                    // completes.
                    final long total = (extras.getLong("total_blocks") - 1);
                    // Views are touched only inside runOnUiThread, so they are updated on the UI
                    // thread whatever thread delivers the message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax((int) total);
                            progressBar.setProgress((int) current);
                            if (current >= (total)) {
                                progressBar.setVisibility(View.GONE);
                                version_panel.setVisibility(View.VISIBLE);
                                // The stored record is reread so that fillView sees the downloaded
                                // payload; if the lookup returns null, the previous item is kept.
                                final ContentInfoItem stored = storage.getItem(item.getId());
                                if (stored != null) {
                                    item = stored;
                                }
                                fillView(item);
                            } else {
                                // While blocks are still arriving, the download button stays
                                // disabled and the version panel is swapped for the progress bar.
                                docDownloadBtn.setEnabled(false);
                                progressBar.setVisibility(View.VISIBLE);
                                version_panel.setVisibility(View.GONE);
                            }
                            progressBar.invalidate();
                        }
                    });

                }
            }
        }
    }

    @Override
    public boolean handleBackKey() {
        // Always returns false; this fragment adds no back key behaviour of its own.
        return false;
    }
}
