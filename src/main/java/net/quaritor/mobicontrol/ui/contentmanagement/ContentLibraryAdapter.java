/*
 * Feeds a list view of content library entries, inflating one of two row layouts depending on
 * whether an entry is a folder. Count, item lookup and view type all read the adapter's own items
 * list. getView creates a view holder only for a new row and reuses the holder stored in the
 * view's tag for recycled rows. File rows receive a shared details listener, which reports the
 * clicked entry and its position to the DocumentClickListener.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.ui.SashText;

public class ContentLibraryAdapter extends ArrayAdapter<ContentInfoItem> {
    /**
     * Indexed by view type: FILE_ITEM selects the file row and FOLDER_ITEM the directory row. The
     * two constants must match this array order, and getViewTypeCount takes its value from the
     * array length.
     */
    private static final int[] ITEM_LAYOUT = {R.layout.content_library_row_file, R.layout.content_library_row_directory};
    private static final int FILE_ITEM = 0;
    private static final int FOLDER_ITEM = 1;
    private final ContentDownloadManager contentDownloadManager;
    private final ContentLibraryStorage storage;
    private final SashText sashText;
    private final DocumentClickListener listener;
    /**
     * The rows, their count and their view types come from this list; updateAdapter replaces it.
     */
    private List<ContentInfoItem> items;
	private final LayoutInflater inflater;
	private final DetailsOnClickListener detailsOnClickListener;

    public ContentLibraryAdapter(Context context, List<ContentInfoItem> items, ContentDownloadManager contentDownloadManager, ContentLibraryStorage storage, SashText sashText, DocumentClickListener listener) {
        // getCount, getItem and getItemViewType are overridden to read the items field below, so
        // the rows shown come from that field.
        super(context, 0, items);
        this.contentDownloadManager = contentDownloadManager;
        this.storage = storage;
		this.sashText = sashText;
        this.listener = listener;
        // unmodifiableList returns a read-only view, so later changes to the caller's list still
        // show through. Swapping in a different list goes through updateAdapter.
        this.items = Collections.unmodifiableList(items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detailsOnClickListener = new DetailsOnClickListener();
	}

    public void updateAdapter(List<ContentInfoItem> items) {
        this.items = Collections.unmodifiableList(items);
        invalidate();
    }

    public void invalidate() {
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentInfoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_LAYOUT.length;
    }

    @Override
    public int getItemViewType(int position) {
        ContentInfoItem item = items.get(position);
        return item.isFolder() ? FOLDER_ITEM : FILE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
		ViewHolder holder;
        // ListView only recycles views that have the same getItemViewType, so a reused view's tag
        // already holds a holder of the matching kind.
        if(convertView == null) {
			int viewType = getItemViewType(position);
			// A null parent means the row root's layout parameters are not applied from the XML.
			view = inflater.inflate(ITEM_LAYOUT[viewType], null);
			holder = createHolder(view, viewType);
			view.setTag(holder);
        } else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

        holder.fill(getItem(position), position);

        return view;
    }

    private ViewHolder createHolder(View view, int viewType) {
        return (viewType == FILE_ITEM)
                    ? new FileItemViewHolder(getContext(), view, contentDownloadManager, sashText, detailsOnClickListener)
                    : new FolderViewHolder(getContext(), storage, view);
    }

	private class DetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a listener, details clicks do nothing.
            if(listener != null) {
                // The row position is read from the clicked view's tag, so the file row holder
                // must store it there as an Integer.
                Integer position = (Integer) v.getTag();
                listener.onDocumentDetailsClick(getItem(position), position);
            }
        }
    }
}
