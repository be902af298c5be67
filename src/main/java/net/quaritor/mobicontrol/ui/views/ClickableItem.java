/*
 * Abstract titled list item whose subclasses must supply the Fragment it stands for.
 */
package net.quaritor.mobicontrol.ui.views;

import android.support.v4.app.Fragment;

public abstract class ClickableItem extends Item {

	protected ClickableItem(final String title) {
		super(title);
	}
	
	public abstract Fragment getFragment();
}
