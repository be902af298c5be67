package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.widget.ListRefreshListener;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;

/**
 * Pull-to-refresh of a list: the caption and the flipping arrow follow the pull, and a full pull
 * asks for a refresh; the list's owner ends it.
 */
public class PullToRefreshListener implements ListRefreshListener {
    public interface OnRefresh {
        void startRefresh();
    }

    private final Context context;
    private final TextView caption;
    private final ImageView arrow;
    private final Animation flip;
    private final Animation flipBack;
    private final OnRefresh onRefresh;

    public PullToRefreshListener(final Context context, final RefreshableListView listView, final TextView caption,
                                 final ImageView arrow, final int animFlipRes, final int animFlipBackRes,
                                 final OnRefresh onRefresh) {
        this.context = context;
        this.caption = caption;
        this.arrow = arrow;
        this.flip = AnimationUtils.loadAnimation(context, animFlipRes);
        this.flipBack = AnimationUtils.loadAnimation(context, animFlipBackRes);
        this.onRefresh = onRefresh;
    }

    @Override
    public void onPulledFully() {
        caption.setText(context.getString(R.string.release_to_refresh));
        arrow.startAnimation(flip);
    }

    @Override
    public void onRetract() {
        caption.setText(context.getString(R.string.pull_to_refresh));
        arrow.clearAnimation();
        arrow.startAnimation(flipBack);
    }

    @Override
    public void onRefreshRequested() {
        onRefresh.startRefresh();
        arrow.clearAnimation();
    }
}
