/*
 * Renders EntryItem rows for a menu and recycles row views. A new row is inflated from the entry's
 * own layout, given custom fonts, and tagged with a holder built by the entry. On each bind the
 * entry writes its icon and title into that holder.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.ui.FontManager;

public class MenuListViewAdapter extends ArrayAdapter<EntryItem> {

	private final List<EntryItem> items;
	private final LayoutInflater layoutInflater;
	private final FontManager fontManager;

	public MenuListViewAdapter(final Context context, final List<EntryItem> items, final FontManager fontManager) {
		// The resource id 0 is never used, since getView builds every row itself.
		super(context, 0, items);
		this.fontManager = fontManager;
		this.items = Collections.unmodifiableList(items);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final EntryItem entryItem = items.get(position);
		View view;
		MenuItemHolder itemHolder;
		// A recycled row keeps the layout it was inflated with and its stored holder, so this
		// relies on all entries sharing one layout.
		if (convertView != null) {
			view = convertView;
			itemHolder = (MenuItemHolder) convertView.getTag();
		} else {
			view = layoutInflater.inflate(entryItem.getMenuItemLayout(), null);
			// Fonts are applied only here, once per inflated row; recycled rows keep them.
			fontManager.applyCustomFonts(view);
			itemHolder = entryItem.getMenuItemHolder(view);
			view.setTag(itemHolder);
		}
		entryItem.setViewValues(itemHolder);
		return view;
	}

}
