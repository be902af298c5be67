package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The rows of the pending action list: each shows the title and description of one pending
 * action.
 */
public class PendingActionAdapter extends BaseAdapter {
    private final Activity activity;
    private final PendingActionManager pendingActionManager;
    private List<PendingAction> pendingActions = new ArrayList<>();

    public PendingActionAdapter(final Activity activity, final PendingActionManager pendingActionManager) {
        Assert.notNull(activity, "activity parameter can't be null.");
        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        this.activity = activity;
        this.pendingActionManager = pendingActionManager;
        refreshPendingActions();
    }

    /**
     * Reads the pending actions again; notifyDataSetChanged shows them.
     */
    public void refreshPendingActions() {
        pendingActions = pendingActionManager.getPendingActions();
    }

    @Override
    public int getCount() {
        return pendingActions.size();
    }

    @Override
    public PendingAction getItem(final int position) {
        return pendingActions.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row = convertView != null
                ? convertView
                : activity.getLayoutInflater().inflate(R.layout.policy_notification_rowlayout, parent, false);
        final PendingAction pendingAction = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(pendingAction.getTitle());
        ((TextView) row.findViewById(R.id.description)).setText(pendingAction.getDescription());
        return row;
    }
}
