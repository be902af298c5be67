/*
 * Binds one file row of the content library list. It fills the name, a "date · size" description,
 * an icon chosen by extension and a red "expiring" or blue "new" sash, and tags the info button
 * with the row position. Download state decides between the description and a progress bar. Items
 * that have a payload show the description. Otherwise the download manager is asked for an active
 * download of that file id and version, and the progress bar shows when one exists.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadInfo;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.FileIconType;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.util.FileUtils;

class FileItemViewHolder implements ViewHolder {

    /**
     * Progress is expressed as a percentage, 0 to 100.
     */
    public static final int MAX_PROGRESS_BAR = 100;

    private final TextView nameTextView;
    private final TextView descriptionTextView;
    private final ImageView button;

    private final ProgressBar progressBar;
    private final ImageView icon;
    private final ImageView notification;
    private final ImageView notificationText;

    private final SashText sashText;
    private final Context context;
    private final Resources resources;
    private final ContentDownloadManager contentDownloadManager;
    private final View.OnClickListener buttonListener;
    private final DateFormat dateFormat;

    /**
     * The click listener is shared across rows; it tells rows apart by the position tag set in
     * fill.
     */
    FileItemViewHolder(Context context, View view, ContentDownloadManager contentDownloadManager,
                       SashText sashText, View.OnClickListener buttonListener) {
        this.context = context;
        this.contentDownloadManager = contentDownloadManager;
        this.sashText = sashText;
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        this.resources = context.getResources();
        this.buttonListener = buttonListener;

        nameTextView = (TextView) view.findViewById(R.id.cm_file_name);
        descriptionTextView = (TextView) view.findViewById(R.id.cm_file_description);

        icon = (ImageView) view.findViewById(R.id.cm_file_icon);
        notification = (ImageView) view.findViewById(R.id.cm_notification);
        notificationText = (ImageView) view.findViewById(R.id.cm_notification_text);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        button = (ImageView) view.findViewById(R.id.cm_info_img);

        progressBar.setMax(MAX_PROGRESS_BAR);
    }

    @Override
    public void fill(ContentInfoItem item, int position) {
        String name = item.getFriendlyName();
        nameTextView.setText(name);

        long fileSize = item.getFileSize();
        long fileModificationDate = item.getFileModDate();

        updateFileSizeAndLastModDate(fileSize, fileModificationDate);

        icon.setImageResource(getIcon(item.getSourceFile()));

        // Expiring takes precedence over new. When neither applies, both sash views are hidden so
        // a recycled row does not keep an earlier item's sash.
        if (item.isExpiring()) {
            notification.setImageResource(R.drawable.red_sash);
            notificationText.setImageBitmap(sashText.getBitmap(context.getString(R.string.cm_expiring)));

            notification.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.VISIBLE);
        } else if (item.isNew()) {
            notification.setImageResource(R.drawable.blue_sash);
            notificationText.setImageBitmap(sashText.getBitmap(context.getString(R.string.cm_new)));

            notification.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.VISIBLE);
        } else {
            notification.setVisibility(View.GONE);
            notificationText.setVisibility(View.GONE);
        }

        processDownloadState(item);
        updateConnectionState(item);

        // The holder is reused for different positions, so the tag is rewritten on every fill for
        // the shared listener to read.
        button.setTag(position);
        button.setOnClickListener(buttonListener);
    }

    /**
     * The icon resource is chosen from the extension of the source file name.
     */
    private static int getIcon(String fileName) {
        return FileIconType.getIconIdByExt(fileName);
    }


    /**
     * The description joins the locale-formatted date and the readable file size with a middle
     * dot.
     */
    private void updateFileSizeAndLastModDate(long fileSize, long lastModificationTime) {
        descriptionTextView.setText(dateFormat.format(lastModificationTime)
                + " \u00b7 " + FileUtils.getFileSizeString(resources, fileSize));
    }

    /**
     * Only enables the button when a payload exists; otherwise its enabled state is left as it
     * was.
     */
    private void updateConnectionState(ContentInfoItem item) {
        if (item.hasPayload()) {
            button.setEnabled(true);
        }
    }

    /**
     * Only items without a payload are checked against the download manager; a null result means
     * no active download, so the description is shown.
     */
    private void processDownloadState(ContentInfoItem item) {
        if (item.hasPayload()) {
            displayInformationState();
        } else {
            ContentDownloadInfo info = contentDownloadManager.getDownloadingItem(item.getFileId(), item.getFileVersion());
            if (info != null) {
                displayProgressState(info);
            } else {
                displayInformationState();
            }
        }
    }

    private void displayInformationState() {
        progressBar.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The bar starts indeterminate and switches to a percentage only after some bytes have
     * arrived.
     */
    private void displayProgressState(ContentDownloadInfo info) {
        descriptionTextView.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        if (info.getDownloadedSize() > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(MAX_PROGRESS_BAR);

            // The long size makes the arithmetic long before the division, and the result truncates.
            // For example, 512 of 2048 bytes gives 25.
            progressBar.setProgress((int) (MAX_PROGRESS_BAR * info.getDownloadedSize() / info.getTotalSize()));
        }
    }
}
