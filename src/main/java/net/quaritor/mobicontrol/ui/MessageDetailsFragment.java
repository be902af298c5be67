/*
 * Shows one message, looked up by the "id" argument, and lets the user delete it. onCreateView
 * injects dependencies, inflates the layout through a themed inflater, and fills the message
 * panel. When the manager has no item for the id, it shows the no-message panel instead. onResume
 * sets the title and a trashcan button. That button asks for confirmation, deletes the message and
 * pops back to the previous fragment. onStop resets the title-bar buttons.
 */
package net.quaritor.mobicontrol.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagecenter.MessageManager;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class MessageDetailsFragment extends Fragment {

    private FragmentActivity activity;
    @Inject
    private MessageManager messageManager;
    /**
     * Null when no stored message matches the id; the delete confirmation then does nothing.
     */
    private MessageEntryItem messageItem;
    private View messageDetailsView;
    private TitleBarManager titleBarManager;

    @Override
    public void onResume() {
        super.onResume();
        this.titleBarManager.setTitle(R.string.message_title);
        this.titleBarManager.setSettingsButton(R.drawable.ic_trashcan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDoYouWishToDelete();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injected first because messageManager is read later in this method.
        BaseApplication.getInjector().injectMembers(this);

        this.activity = getActivity();
        // The layout gets the MobiControl_ContentManagement style applied over the application
        // context instead of the activity's theme.
        final ContextThemeWrapper context = new ContextThemeWrapper(this.activity.getApplicationContext(), R.style.MobiControl_ContentManagement);
        final LayoutInflater themedInflater = inflater.cloneInContext(context);
        // With a null root, layout parameters on the layout's root element are ignored.
        this.messageDetailsView = themedInflater.inflate(R.layout.fragment_message_details, null);

        // Requires the host to be Main, which owns the title bar manager.
        this.titleBarManager = ((Main) getActivity()).getTitleBarManager();
        this.titleBarManager.setTitle(R.string.message_title);
        this.titleBarManager.resetButtons();

        // The id comes from the arguments MessageCenterFragment sets when it opens this screen.
        final String id = getArguments().getString("id");
        this.messageItem = this.messageManager.getItem(id);

        final View messagePanel = this.messageDetailsView.findViewById(R.id.message_details_panel);
        final View noMessagePanel = this.messageDetailsView.findViewById(R.id.no_message_panel);

        if (this.messageItem != null) {
            messagePanel.setVisibility(View.VISIBLE);
            noMessagePanel.setVisibility(View.GONE);
            fillView(this.messageItem);
        } else {
            messagePanel.setVisibility(View.GONE);
            noMessagePanel.setVisibility(View.VISIBLE);
        }

        return this.messageDetailsView;
    }

    private void fillView(MessageEntryItem messageItem) {

        final TextView textView = (TextView) this.messageDetailsView.findViewById(R.id.message_body);
        // Missing views are skipped, so a layout without a body or date field still shows the
        // rest.
        if (textView != null) {
            textView.setText(messageItem.getText());
        }

        final TextView textViewDate = (TextView) this.messageDetailsView.findViewById(R.id.message_date_time);
        if (textViewDate != null) {
            // Long date style with medium time style in the default locale.
            final java.text.DateFormat dateFormat = DateFormat.getDateTimeInstance(java.text.DateFormat.LONG,
                    java.text.DateFormat.MEDIUM);

            final String timeDate = dateFormat.format(messageItem.getDate());
            textViewDate.setText(timeDate);
        }

    }

    private void showDoYouWishToDelete() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(R.string.str_do_you_want_to_delete_message);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Popping the back stack returns to the list, whose onResume rebuilds its adapter
                // without the deleted message; the alert closes by itself on the button press.
                if (messageItem != null) {
                    messageManager.deleteMessage(messageItem.getId());
                    getFragmentManager().popBackStack();
                }

            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.titleBarManager.resetButtons();
    }
}
