package net.quaritor.mobicontrol.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.AppCatalogEntry;
import net.quaritor.mobicontrol.ui.AppCatalogFragment;

/**
 * The rows of the application catalog; a row's install button installs its application.
 */
public class ApplicationCatalogAdapter extends BaseAdapter {
    private final AppCatalogFragment fragment;
    private final List<AppCatalogEntry> entries;

    public ApplicationCatalogAdapter(final AppCatalogFragment fragment, final List<AppCatalogEntry> entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(final int position) {
        return (position >= 0 && position < entries.size()) ? entries.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final AppCatalogEntry entry = entries.get(position);
        final View row = entry.inflate(LayoutInflater.from(parent.getContext()));
        final View installButton = row.findViewById(R.id.downloadButton);
        if (installButton != null) {
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    fragment.installApp(entry);
                }
            });
        }
        return row;
    }
}
