/*
 * A menu entry pairing a title and an icon resource with a fragment, and building its row view.
 * Rows come either from inflate, which builds and fills a fresh view, or from an adapter. The
 * adapter calls getMenuItemLayout and getMenuItemHolder once per new row and setViewValues on
 * every bind.
 */
package net.quaritor.mobicontrol.ui.views;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;

public class EntryItem extends ClickableItem {
    private final Fragment fragment;
    protected final int drawable;


    public EntryItem(String title, Fragment fragment, int drawable) {
        super(title);
        this.fragment = fragment;
        this.drawable = drawable;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        // The layout from getMenuItemLayout must hold views with both list_item_entry ids, or the
        // lookups below return null.
        View v = layoutInflater.inflate(getMenuItemLayout(), null);
        TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
        ImageView image = (ImageView) v.findViewById(R.id.list_item_entry_drawable);

        image.setImageResource(drawable);
        title.setText(getTitle());
        return v;
    }

    /**
     * Subclasses override this to use another row layout, which must keep the same two view ids.
     */
    protected int getMenuItemLayout() {
        return R.layout.list_item;
    }

    public int getDrawable() {
        return drawable;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

	public void setViewValues(final MenuItemHolder menuHolder) {
		menuHolder.getIcon().setImageResource(getDrawable());
		menuHolder.getTitle().setText(getTitle());		
	}

	/**
	 * Looks up both child views once, so a recycled row can be refilled through setViewValues
	 * without searching again.
	 */
	public MenuItemHolder getMenuItemHolder(final View view) {
		return new MenuItemHolder((TextView) view.findViewById(R.id.list_item_entry_title),
				(ImageView) view.findViewById(R.id.list_item_entry_drawable));

	}
}
