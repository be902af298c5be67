/*
 * Shows every stored version of one content library file as a list and marks the version given in
 * the fragment arguments. Members are injected in the constructor and again in onCreateView.
 * onActivityCreated takes the title bar manager from the hosting Main activity, and onStart needs
 * it, so that step must come first. onStart reads the "fileId" and "fileVersion" arguments, loads
 * the versions from storage and attaches the adapter. Tapping the already selected version pops
 * the back stack; tapping another version pops it and replaces the screen with a details fragment
 * for that version.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.TitleBarManager;

public class ContentLibraryVersionsFragment extends ListFragment {

    private View header;

    @Inject
    private Logger logger;

    private TitleBarManager titleBarManager;

    @Inject
    private ContentLibraryStorage storage;

    /**
     * Set from the arguments on each onStart. A click compares against it to choose between going
     * back and opening details.
     */
    private int selectedFileVersion;

    public ContentLibraryVersionsFragment() {
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast only succeeds when the hosting activity is Main; any other host throws
        // ClassCastException.
        Main main = ((Main) getActivity());
        titleBarManager = main.getTitleBarManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseApplication.getInjector().injectMembers(this);

        // The wrapper applies the content management style to the application context, so both the
        // header and the list layout are inflated with that theme.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity().getApplicationContext(),
                R.style.MobiControl_ContentManagement);
        LayoutInflater themedInflater = inflater.cloneInContext(context);

        // The header is kept in a field so that onStart can detach and reattach this same
        // instance.
        header = View.inflate(context, R.layout.content_library_row_header, null);

        return themedInflater.inflate(R.layout.fragment_content_management_versions, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        titleBarManager.resetButtons();
        titleBarManager.setTitle(R.string.cm_versions);

        // Headers are changed while no adapter is attached, because older Android ListView
        // versions reject addHeaderView once an adapter is set.
        setListAdapter(null);

        // Removing before adding keeps the header to a single copy when onStart runs again after
        // returning to this screen. The false flag makes the header unselectable.
        getListView().removeHeaderView(header);
        getListView().addHeaderView(header, null, false);
        getListView().setHeaderDividersEnabled(true);

        int fileId = getArguments().getInt("fileId");
        selectedFileVersion = getArguments().getInt("fileVersion");

        List<ContentInfoItem> items = storage.getAllVersions(fileId);
        setListAdapter(new ContentVersionsAdapter(getActivity().getApplicationContext(),
                items, selectedFileVersion));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition goes through the header-wrapping adapter, so position 0 is the header,
        // whose data was registered as null; the null check skips it.
        ContentInfoItem item = (ContentInfoItem) l.getItemAtPosition(position);
        if (item != null) {
            if (item.getFileVersion() == selectedFileVersion) {
                // same version selected: just go back
                getFragmentManager().popBackStack();
            } else {
                switchToDetailsFragment(item);
            }

        }
    }

    /**
     * Takes the transaction from the activity and pops this fragment first, so the details screen
     * replaces it instead of stacking above it.
     */
    private void switchToDetailsFragment(ContentInfoItem item) {
        Main activity = ((Main) getActivity());
        FragmentTransaction ft = activity.getFragmentTransaction();

        getFragmentManager().popBackStack();

        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        Main.replaceFragment(ft, createDetailsFragment(item), logger);
    }

    /**
     * Uses the same "fileId" and "fileVersion" keys that onStart reads, so the details screen
     * opens on the tapped version.
     */
    private static Fragment createDetailsFragment(ContentInfoItem item) {
        ContentLibraryDetailsFragment detailsFragment = new ContentLibraryDetailsFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("fileId", item.getFileId());
        arguments.putInt("fileVersion", item.getFileVersion());

        detailsFragment.setArguments(arguments);
        return detailsFragment;
    }
}
