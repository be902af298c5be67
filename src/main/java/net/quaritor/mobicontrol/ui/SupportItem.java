/*
 * A list item that inflates the configuration list row layout and puts the item's title in it;
 * each inflate call builds a new view with no parent.
 */
package net.quaritor.mobicontrol.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.views.Item;

public class SupportItem extends Item {

    public SupportItem(String title) {
        super(title);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.device_configuration_list_item, null);
        TextView title = (TextView) view.findViewById(R.id.list_item_entry_title);
        title.setText(getTitle());
        return view;
    }

}
