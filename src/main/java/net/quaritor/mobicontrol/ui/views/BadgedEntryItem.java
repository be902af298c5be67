package net.quaritor.mobicontrol.ui.views;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.contentmanagement.NewItemCounter;

/**
 * A side-menu row whose fragment counts new items; the count shows in a badge on the row.
 */
public class BadgedEntryItem extends EntryItem {
    private TextView badgeNumberTextView;

    public BadgedEntryItem(final String title, final Fragment fragment, final int drawable) {
        super(title, fragment, drawable);
    }

    @Override
    protected int getMenuItemLayout() {
        return R.layout.list_item_badged;
    }

    @Override
    public MenuItemHolder getMenuItemHolder(final View view) {
        badgeNumberTextView = (TextView) view.findViewById(R.id.list_item_grey_badge);
        return super.getMenuItemHolder(view);
    }

    public int getBadgeNumber() {
        return ((NewItemCounter) getFragment()).getNewItemCount();
    }

    public TextView getBadgeNumberTextView() {
        return badgeNumberTextView;
    }
}
