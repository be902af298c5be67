/*
 * Binds one folder row: the folder name, the total number of documents and the number of new
 * documents. Both counts are queried from storage by the folder id each time the row is filled.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;

class FolderViewHolder implements ViewHolder {

    private final TextView textView;
    private final TextView totalFiles;
    private final TextView newFiles;

    private final ContentLibraryStorage storage;
    private final Resources resources;

    FolderViewHolder(final Context context, final ContentLibraryStorage storage,
                     final View view) {
        this.storage = storage;

        resources = context.getResources();

        textView = (TextView) view.findViewById(R.id.cm_folder_name);
        totalFiles = (TextView) view.findViewById(R.id.cm_folder_total_files);
        newFiles = (TextView) view.findViewById(R.id.cm_folder_new_files);
    }

    @Override
    public void fill(ContentInfoItem item, int position) {
        textView.setText(item.getFriendlyName());

        // Counts are read at bind time, so a row shows the storage state from when it was last
        // bound.
        int totalCount = storage.getNumberOfAllDocumentsInFolder(item.getId());
        int numberOfNewFiles = storage.getNumberOfNewDocumentsInFolder(item.getId());

        // Each count is passed twice: once to select the plural form and once as the format
        // argument. A count of 1 selects the singular form and also fills in the number.
        totalFiles.setText(resources.getQuantityString(R.plurals.cm_files_in_folder, totalCount, totalCount));
        newFiles.setText(resources.getQuantityString(R.plurals.cm_new_files_in_folder, numberOfNewFiles, numberOfNewFiles));
    }
}
