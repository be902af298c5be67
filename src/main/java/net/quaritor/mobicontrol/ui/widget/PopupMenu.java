/*
 * A bottom-anchored, horizontal popup menu shown over an activity, meant to be subclassed. The
 * constructor asks onCreatePopupMenu for buttons, gives each an equal share of the width and one
 * shared click listener, and wraps them in a full-width PopupWindow. togglePopupMenu first calls
 * onPreparePopupMenu, which may clear the visible flag, then shows the window if it is allowed and
 * hidden, or dismisses it otherwise. A button click goes to onMenuItemSelected, which by default
 * dismisses the window.
 */
package net.quaritor.mobicontrol.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {

	private final Activity context;
	private PopupWindow menuWindow;
	private boolean isVisible;

	public PopupMenu(final Activity context) {
		this.context = context;
		final LinearLayout menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		View.OnClickListener menuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu.this.onMenuItemSelected(view);
			}
		};
		// onCreatePopupMenu runs inside this constructor, so an override cannot rely on fields
		// that its own subclass constructor sets.
		for (Button item : onCreatePopupMenu()) {
			// Zero width with weight 1 splits the row evenly; with three buttons, each gets a
			// third of the width.
			item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
			item.setOnClickListener(menuClickListener);
			menuLayout.addView(item);
		}
		menuWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindow.setContentView(menuLayout);
		// A background drawable is set together with setOutsideTouchable, so a touch outside the
		// window dismisses it.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setOutsideTouchable(true);
		isVisible = true;
	}

	public void togglePopupMenu() {
		onPreparePopupMenu();
		// A hidden window is shown only while the flag allows it; a shown window is dismissed
		// whatever the flag says.
		if (isVisible && !menuWindow.isShowing()) {
			menuWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		} else {
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
		}
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void dismiss() {
		this.menuWindow.dismiss();
	}

	protected Activity getContext() {
		return context;
	}

	protected List<Button> onCreatePopupMenu() {
		return new ArrayList<Button>();
	}

	/**
	 * The default re-enables the menu on every toggle; an override can call setVisible(false) to
	 * keep it from opening.
	 */
	protected void onPreparePopupMenu() {
		this.setVisible(true);
	}

	protected void onMenuItemSelected(View view) {
		dismiss();
	}
}
