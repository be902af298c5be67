/*
 * Feeds a list of items to a list view. The item at each position inflates its own view. The
 * divider is hidden on a config row that sits directly before a section. Clickable items get
 * listeners that forward clicks and long clicks back to the item. The list passed in is shared
 * with the parent adapter and is read directly for the count and for lookups.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.views.Item;

public class DeviceConfigurationAdapter extends ArrayAdapter<Item> {
    private final List<Item> items;
    private final LayoutInflater layoutInflater;

    public DeviceConfigurationAdapter(Context context, List<Item> objects, LayoutInflater layoutInflater) {
        super(context, 0, objects);
        this.items = objects;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = items.get(position);
        View view = item.inflate(layoutInflater);

        if (isItemFollowedBySection(position, item)) {
            hideDivider(view);
        }

        // Listeners are attached only to clickable items, so rows without a listener get no click
        // handling.
        if (item.isClickable()) {
            View.OnClickListener onClickListener = new ViewClickListener(item);
            view.setOnClickListener(onClickListener);
            view.setOnLongClickListener(new ViewLongClickListener(item));
        }

        return view;
    }

    /**
     * Needs the inflated layout to contain a divider view; INVISIBLE keeps the divider's space in
     * the row.
     */
    private static void hideDivider(View view) {
        view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
    }

    private boolean isItemFollowedBySection(int position, Item item) {
        // The last position is checked first so that position + 1 never goes past the end; with
        // three items, position 2 returns false at once.
        return items.size() - 1 != position && item instanceof DeviceConfigItem &&
                items.get(position + 1) instanceof DeviceConfigSection;
    }

    private static final class ViewLongClickListener implements View.OnLongClickListener {
        private final Item item;

        private ViewLongClickListener(Item item) {
            this.item = item;
        }

        @Override
        public boolean onLongClick(View v) {
            return item.onLongClick();
        }
    }

    private static final class ViewClickListener implements View.OnClickListener {
        private final Item item;

        private ViewClickListener(Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.onClick();
        }
    }
}
