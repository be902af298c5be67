/*
 * Renders each version of a content file as a row with its version number, a date and a radio
 * button. The button is checked only where the row's version equals the version passed in. Rows
 * are recycled: a VersionHolder built on first inflation is stored as the view tag and refilled
 * for each position.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.mobicontrol.common.R;

public class ContentVersionsAdapter extends ArrayAdapter<ContentInfoItem> {

    private final int selectedVersion;
    private DateFormat dateFormat;

    private class VersionHolder {
        private final TextView versionText;
        private final TextView versionDate;
        private final RadioButton selected;

        VersionHolder(View view) {
            versionDate = (TextView) view.findViewById(R.id.cm_version_date);
            versionText = (TextView) view.findViewById(R.id.cm_version);
            selected = (RadioButton) view.findViewById(R.id.cm_version_selected);
        }

        /**
         * The date falls back in order: modification date, then creation date when that is 0, then
         * download date when both are 0. For example, modDate 0, createDate 0 and a set download
         * date shows the download date.
         */
        void apply(ContentInfoItem item) {

            long date = item.getFileModDate();
            if (date == 0) {
                date = item.getFileCreateDate();
            }

            if (date == 0) {
                date = item.getDownloadedDate().getTime();
            }

            selected.setChecked(item.getFileVersion() == selectedVersion);
            versionDate.setText(dateFormat.format(date));
            versionText.setText(item.getVersionNo());
        }
    }

    public ContentVersionsAdapter(Context context, List<ContentInfoItem> objects, int selectedVersion) {
        // The resource id is 0 because getView inflates its own row layout and never uses the
        // ArrayAdapter default.
        super(context, 0, objects);
        this.selectedVersion = selectedVersion;
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VersionHolder holder;
        View view;

        // A new row and holder are built only when no recycled view is offered; otherwise the
        // stored holder is reused and its findViewById lookups are skipped.
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.content_library_row_version, null);
            holder = new VersionHolder(view);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VersionHolder) view.getTag();
        }

        ContentInfoItem item = getItem(position);

        holder.apply(item);

        return view;
    }
}
