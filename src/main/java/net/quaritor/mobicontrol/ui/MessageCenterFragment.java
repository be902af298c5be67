/*
 * Lists the stored messages in a ListFragment and lets the user open one or delete them all.
 * onCreateView captures the Main activity, and onActivityCreated injects dependencies and fills
 * the list. onResume refills the list and installs a trashcan title-bar button, so deletions made
 * on the details screen show up when this fragment returns. Tapping an item replaces this fragment
 * with a MessageDetailsFragment that gets the message id as its "id" argument. onStop clears the
 * title-bar buttons again.
 */
package net.quaritor.mobicontrol.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagecenter.MessageManager;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.ui.views.MessagesAdapter;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class MessageCenterFragment extends ListFragment {

    /**
     * Application context handed to every MessagesAdapter this fragment builds.
     */
    private Context context;
    private ListView messagesListView;
    private MessagesAdapter messagesAdapter;
    private Main activity;
    private TitleBarManager titleBarManager;

    @Inject
    private MessageManager messageManager;

    @Inject
    private Logger logger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_message_center, container, false);

        // Cast to Main because the title bar manager, fragment transactions and replaceFragment
        // come from that class; any other host activity fails here with a ClassCastException.
        this.activity = (Main) getActivity();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity().getApplicationContext();

        // Injection must come before populateMessagesListView, which reads messageManager.
        BaseApplication.getInjector().injectMembers(this);

        populateMessagesListView();

        // Note that list view click listener need to be attached after populating list view with adapter
        messagesListView.setOnItemClickListener(new MessageOnClickListener());

        // Fetched here so it is set before onResume and onStop use it.
        this.titleBarManager = this.activity.getTitleBarManager();

        this.titleBarManager.resetButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        populateMessagesListView();
        this.titleBarManager.setTitle(R.string.message_center_title);
        this.titleBarManager.setSettingsButton(R.drawable.ic_trashcan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDoYouWishToDeleteAll();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        this.titleBarManager.resetButtons();
    }


    // UI
    private void populateMessagesListView() {
        // Each call builds a fresh adapter from the current message list, so the calls from
        // onActivityCreated and onResume both pick up added or deleted messages. getListView needs
        // the inflated layout to contain the standard list view, and this assignment is what makes
        // messagesListView non-null for the click listener.
        messagesListView = getListView();
        this.messagesAdapter = new MessagesAdapter(context, messageManager.getMessages());
        setListAdapter(messagesAdapter);
    }

    private void showMessageDetails(MessageEntryItem item) {

        final FragmentTransaction fragmentTransaction = this.activity.getFragmentTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        Main.replaceFragment(fragmentTransaction, createMessageDetailsFragment(item), logger);
    }

    private MessageDetailsFragment createMessageDetailsFragment(MessageEntryItem item) {

        final MessageDetailsFragment messageDetailsFragment = new MessageDetailsFragment();

        //Pass arguments to next fragment
        final Bundle args = new Bundle();
        // The details fragment looks the message up again by this id, so it shows the stored state
        // rather than this list item.
        args.putString("id", item.getId());
        messageDetailsFragment.setArguments(args);

        return messageDetailsFragment;
    }

    private void showDoYouWishToDeleteAll() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.str_do_you_want_to_delete_all_messages);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The store is cleared first, then the list is rebuilt from it, now empty;
                // runOnUiThread runs the update at once because button clicks already arrive on
                // the UI thread.
                messageManager.clearMessages();

                activity.runOnUiThread(new UpdateMessagesRunnable());

                dialog.dismiss();
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * This class represents OnClickListener for particular message
     * item.
     */
    private class MessageOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // We need to know on which item user has clicked,
            // so we ask the passed parent for the item at the clicked position
            final MessageEntryItem messageEntryItem = (MessageEntryItem) parent.getItemAtPosition(position);
            showMessageDetails(messageEntryItem);
        }
    }

    private class UpdateMessagesRunnable implements Runnable {
        public void run() {

            // Unlike populateMessagesListView, this sets the new adapter on the list view
            // directly.
            messagesAdapter = new MessagesAdapter(context, messageManager.getMessages());
            messagesListView.setAdapter(messagesAdapter);

            messagesAdapter.notifyDataSetChanged();
            messagesListView.invalidate();
        }
    }


}
