/*
 * Drives a title bar that switches between the main action bar and a search bar, with optional
 * search and settings buttons. Clicking the search button slides the search bar in and sets the
 * SEARCH state, then a posted runnable focuses the text field and shows the keyboard. The search
 * back button, the back key or cancelSearchMode return the bar to DEFAULT. Typed text goes to the
 * OnSearchUpdate listener only while in SEARCH. The states set records which buttons are shown,
 * and updateView shows the separator whenever any is. new Handler() needs a Looper, so the manager
 * must be built on a thread that has one.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.EnumSet;

import net.quaritor.mobicontrol.common.R;

/**
 * An abstraction of the UI needed to display different states and act on user interaction with the title bar.
 */
public class TitleBarManager {
    private final InputMethodManager imm;
    private final View actionBar;
    private final View searchBar;
    private final TextView titleView;
    private final ImageButton settingsButton;
    private final TextView searchText;

    private final ImageButton searchButton;
    private final View separator;
    private final Context context;
    private OnSearchUpdate searchListener;

    /**
     * Holds the SEARCH and SETTINGS flags for the buttons currently shown. It is separate from
     * currentState, which tracks whether the search bar is open.
     */
    private final EnumSet<State> states = EnumSet.noneOf(State.class);

    private String title;

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            actionBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left_fast));
            searchBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right_fast));

            actionBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            currentState = State.SEARCH;
            // Focus and keyboard are requested on a later message, after the visibility changes
            // above have been handled.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    searchText.requestFocus();
                    imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            if (searchListener != null) {
                searchListener.searchStarted();
            }
        }
    };

    private final View.OnClickListener searchBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left_fast));
            actionBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right_fast));

            cancelSearchMode();
        }
    };

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both checks must pass. Clearing the field while search is closed, or once the
            // listener has been dropped by disableSearchButton, reports nothing.
            if (searchListener != null && currentState == State.SEARCH) {
                searchListener.searchTextUpdated(s.toString());
            }
        }
    };

    /**
     * Only ever DEFAULT or SEARCH. SETTINGS appears only in the states set.
     */
    private State currentState;
	private final Handler handler;

    public TitleBarManager(Context context, View view) {
        // Binds to the Looper of the constructing thread, so every posted runnable runs on that
        // thread.
        this.handler = new Handler();
    	this.context = context;
        actionBar = view.findViewById(R.id.main_action_bar);

        searchBar = view.findViewById(R.id.search_bar);
        titleView = (TextView) view.findViewById(R.id.title);
        settingsButton = (ImageButton) view.findViewById(R.id.title_settings_button);
        searchButton = (ImageButton) view.findViewById(R.id.title_search_button);

        separator = view.findViewById(R.id.toolbar_notification_div_right);

        ImageButton searchBackButton = (ImageButton) view.findViewById(R.id.title_search_back_button);
        searchText = (TextView) view.findViewById(R.id.title_search_text);
        searchText.addTextChangedListener(searchWatcher);
        searchButton.setOnClickListener(searchClickListener);
        searchBackButton.setOnClickListener(searchBackClickListener);
        imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        currentState = State.DEFAULT;
    }

    public void setTitle(String title) {
        this.title = title;

        doSetTitle();
    }

    public void setTitle(int titleId) {
        this.title = context.getString(titleId);

        doSetTitle();
    }

    private void doSetTitle() {
        titleView.setText(title);
    }

    public void resetButtons() {
        disableSearchButton();
        disableSettingsButton();
    }

    public void disableSettingsButton() {
        settingsButton.setVisibility(View.GONE);
        settingsButton.setOnClickListener(null);
        settingsButton.setImageBitmap(null);
        states.remove(State.SETTINGS);
        updateView();
    }

    public void disableSearchButton() {
        searchButton.setVisibility(View.GONE);
        searchButton.setEnabled(false);
        searchButton.setImageBitmap(null);
        // The listener is dropped before the field is cleared, so clearing the text sends no
        // update.
        searchListener = null;
        searchText.setText("");
        states.remove(State.SEARCH);
        updateView();
    }

    public void setSearchButton(final int iconResource, final OnSearchUpdate listener, final int searchHintResource) {
    	// Posted rather than applied at once, so it takes effect after earlier posted work. A
    	// disableSearchButton call made before this runnable runs is overridden when it runs,
    	// because that call is not posted.
    	handler.post(new Runnable() {
			@Override
			public void run() {
		        searchButton.setVisibility(View.VISIBLE);
		        searchButton.setEnabled(true);
		        searchButton.setImageResource(iconResource);
		        searchText.setText("");
		        searchText.setHint(searchHintResource);
		        searchListener = listener;
		        states.add(State.SEARCH);
		        updateView();
			}
		});
    }

    public void setSettingsButton(final int iconResource, final View.OnClickListener onClickListener) {
    	handler.post(new Runnable() {
			@Override
			public void run() {
		        settingsButton.setVisibility(View.VISIBLE);
		        settingsButton.setImageResource(iconResource);
		        settingsButton.setOnClickListener(onClickListener);
		        states.add(State.SETTINGS);
		        updateView();
			}
		});
    }

    private void updateView() {
        // Example: with only SETTINGS added, the separator shows. After disableSettingsButton
        // removes it, and with search never set, the set is empty and the separator hides.
        if (states.isEmpty()) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }
    }

    public boolean handleBackKey() {
        boolean backKeyUsed = false;
        // Returns true only when the key closed the search bar, which tells the caller not to
        // apply its own back handling.
        if (currentState == State.SEARCH) {
            cancelSearchMode();
            backKeyUsed = true;
        }

        return backKeyUsed;
    }

    public boolean isInSearchMode() {
        return currentState == State.SEARCH;
    }

    public void cancelSearchMode() {
        actionBar.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        currentState = State.DEFAULT;
        // HIDE_IMPLICIT_ONLY pairs with the SHOW_IMPLICIT request made when search opened.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Fires on every cancel, whether from the back button, the back key or a direct call, even
        // if the search bar was already closed.
        if (searchListener != null) {
            searchListener.searchClosed();
        }
    }

    public String getTitle() {
        return title;
    }

    enum State {
        DEFAULT,
        SEARCH,
        SETTINGS
    }
}
