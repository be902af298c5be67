/*
 * A ListView with pull-to-refresh. A header row is kept above the visible area by negative top
 * padding, and dragging down from the top of the list shrinks that padding to reveal it. Touch
 * events move through the states NONE, PULLING, PULLED and REFRESH: releasing a full pull starts a
 * refresh, and anything shorter springs back. The listener learns of full pulls, retractions and
 * refresh requests through posted callbacks, and the caller must call refreshComplete to animate
 * the header away. Scroll events are tracked internally to know when the list is at its top, then
 * passed on to any listener set from outside.
 */
package net.quaritor.mobicontrol.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.quaritor.mobicontrol.ui.animation.ValueAnimationListener;
import net.quaritor.mobicontrol.ui.animation.ValueAnimator;

public final class RefreshableListView extends ListView {
  /**
   * Step delay, accelerate factor and length handed to the animator that closes the header.
   */
  private static final int ANIMATION_DELAY = 10;
  private static final float CLOSING_FACTOR = 2.f;
  private static final long CLOSE_ANIMATION_LENGTH = 150;
  // default pull length in dp, scaled by display density
  private static final int HEIGHT = 75;

  /**
   * NONE means idle, PULLING a partial drag, PULLED a drag to full length, and REFRESH a running
   * refresh.
   */
  private enum RefreshState { NONE, STARTING, PULLING, PULLED, REFRESH }

  private ListRefreshListener refreshListener;
  private AbsListView.OnScrollListener chainedScrollListener;
  private final ValueAnimator animator;
  /**
   * Drives the header closed: each animated value becomes the offset and triggers a relayout. The
   * end value also returns the state to NONE and restores the pull content.
   */
  private final ValueAnimationListener pullAnimationListener = new ValueAnimationListener() {
    @Override
    public void onProgress(int currentValue) {
      offset = currentValue;
      updateView();
    }

    @Override
    public void onAnimationEnd(int finalValue) {
      offset = finalValue;
      switchToNoneState();
      updateView();
    }
  };
  /**
   * Header container added above the list rows; it holds both the pull content and the refresh
   * content, and only one is visible at a time.
   */
  private final LinearLayout pullView;
  /**
   * Created on the thread that builds the view, so listener callbacks are queued there and run
   * after the current touch event.
   */
  private final Handler callbackHandler = new Handler();
  private View pullContentView;
  private View refreshContentView;

  private RefreshState state;
  private final int originalPadding;
  /**
   * Installed as the list's real scroll listener; it records whether the first row is visible
   * before forwarding each call to chainedScrollListener.
   */
  private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
      if (chainedScrollListener != null) {
        chainedScrollListener.onScrollStateChanged(absListView, i);
      }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      onTopOfTheList = visibleItemCount > 0 && firstVisibleItem == 0;
      if (chainedScrollListener != null) {
        chainedScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
      }
    }
  };

  /**
   * Pixels of the header currently revealed, kept between 0 and maximalPullLength.
   */
  private int offset;
  /**
   * Y of the last touch event in the drag, so each move adds only the distance since the previous
   * event.
   */
  private float savedY;
  private final int maximalPullLength;
  private boolean onTopOfTheList;
  private boolean pullEnabled;

  /**
   * Reads pull_view, refresh_view and pull_length from attributes with no namespace. Without the
   * two view attributes, setPullView and setRefreshView must be called before the first touch,
   * because touch handling shows and hides both views.
   */
  public RefreshableListView(Context context, AttributeSet attrs) {
    super(context, attrs);

    int pullViewId = attrs.getAttributeResourceValue(null, "pull_view", -1);
    int refreshViewId = attrs.getAttributeResourceValue(null, "refresh_view", -1);
    int pullLength = attrs.getAttributeIntValue(null, "pull_length", HEIGHT);
    // Converts the dp length to pixels; for example, the default 75 at density 2.0 gives 150
    // pixels.
    maximalPullLength = (int) (pullLength * context.getResources().getDisplayMetrics().density);

    pullView = new LinearLayout(context);
    addHeaderView(pullView);
    originalPadding = getPaddingTop();
    // Pulls the top padding up by the full length to hide the header; an originalPadding of 0 with
    // 150 pixels gives -150.
    setPadding(getPaddingLeft(),
               originalPadding - maximalPullLength,
               getPaddingRight(),
               getPaddingBottom());
    if (pullViewId != -1) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View pullContent = inflater.inflate(pullViewId, null);
      setPullView(pullContent);
    }
    if (refreshViewId != -1) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View refreshContent = inflater.inflate(refreshViewId, null);
      // The refresh content starts hidden, and only the pull content shows until a refresh begins.
      refreshContent.setVisibility(GONE);
      setRefreshView(refreshContent);
    }

    animator = ValueAnimator.newInstance(new AccelerateInterpolator(CLOSING_FACTOR),
            CLOSE_ANIMATION_LENGTH,
            ANIMATION_DELAY).setListener(pullAnimationListener);
    state = RefreshState.NONE;
    // Calls super directly because setOnScrollListener below is overridden to store an outside
    // listener instead.
    super.setOnScrollListener(scrollListener);
    pullEnabled = true;
  }

  /**
   * Replaces any earlier pull content; the new view is as tall as the full pull length, so a full
   * pull shows it whole.
   */
  public void setPullView(View pullContent) {
    if (pullContentView != null) {
      pullView.removeView(pullContentView);
    }
    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, maximalPullLength);
    pullView.addView(pullContent, lparams);
    pullContentView = pullContent;
  }

  public void setRefreshView(View refreshContent) {
    if (refreshContentView != null) {
      pullView.removeView(refreshContentView);
    }
    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, maximalPullLength);
    pullView.addView(refreshContent, lparams);
    this.refreshContentView = refreshContent;
  }

  public View getRefreshContentView() {
    return refreshContentView;
  }

  public View getPullContentView() {
    return pullContentView;
  }

  /**
   * The hidden part is the full length minus the offset. With 150 pixels and an offset of 60, the
   * padding becomes originalPadding - 90 and 60 pixels of header show.
   */
  private void updatePadding() {
    int paddingOffset = maximalPullLength - offset;
    setPadding(getPaddingLeft(),
               originalPadding - paddingOffset,
               getPaddingRight(),
               getPaddingBottom());
  }

  /**
   * super.onTouchEvent is always called afterwards, so the list keeps scrolling while a pull is
   * tracked.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (pullEnabled) {
      // A pull starts only when the touch begins while the first item is visible and no refresh runs.
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        if (onTopOfTheList && state != RefreshState.REFRESH) {
          savedY = ev.getY();
          offset = 0;
          state = RefreshState.PULLING;
          pullContentView.setVisibility(VISIBLE);
        }
      } else if (ev.getAction() == MotionEvent.ACTION_UP && state != RefreshState.NONE) {
        // Releasing at full length starts a refresh; a shorter release resets the views and
        // animates the offset back to 0.
        if (state == RefreshState.PULLED) {
          switchToRefreshState();
        } else if (state != RefreshState.REFRESH) {
          switchToNoneState();
          refreshComplete();
        }
        // The next pull waits until a scroll callback reports the top again.
        onTopOfTheList = false;
      } else if (ev.getAction() == MotionEvent.ACTION_MOVE && state != RefreshState.NONE) {
        // The move distance is cut to whole pixels. With savedY 100, y 130.7 and offset 140, the
        // delta is 30 and the offset clamps from 170 to 150, which turns a PULLING drag into
        // PULLED.
        float lastoffset = (int) (ev.getY() - savedY);
        offset = clampOffset((int) (offset + lastoffset));
        savedY = ev.getY();
        // Each crossing of the full length flips the state, so one pull or retract event fires per
        // crossing rather than per move.
        if (offset == maximalPullLength && state == RefreshState.PULLING) {
          state = RefreshState.PULLED;
          firePullEvent();
        } else if (offset < maximalPullLength && state == RefreshState.PULLED) {
          state = RefreshState.PULLING;
          fireRetractEvent();
        }
        updateView();
      }
    }
    return super.onTouchEvent(ev);
  }

  public boolean isPullEnabled() {
    return pullEnabled;
  }

  public void setPullEnabled(boolean pullEnabled) {
    this.pullEnabled = pullEnabled;
  }

  /**
   * Hides the pull content, shows the refresh content and posts the refresh request; the header
   * stays revealed as far as the current offset.
   */
  public void switchToRefreshState() {
    pullContentView.setVisibility(GONE);
    refreshContentView.setVisibility(VISIBLE);
    pullView.invalidate();
    state = RefreshState.REFRESH;
    fireRefreshEvent();
  }

  private void switchToNoneState() {
    refreshContentView.setVisibility(GONE);
    pullContentView.setVisibility(VISIBLE);
    state = RefreshState.NONE;
  }

  /**
   * Each of these callbacks is posted rather than called directly, so it runs after the current
   * touch handling finishes.
   */
  private void fireRefreshEvent() {
    if (refreshListener != null) {
      callbackHandler.post(new Runnable() {
        @Override
        public void run() {
          refreshListener.onRefreshRequested();
        }
      });
    }
  }

  private void firePullEvent() {
    if (refreshListener != null) {
      callbackHandler.post(new Runnable() {
        @Override
        public void run() {
          refreshListener.onPulledFully();
        }
      });
    }
  }

  private void fireRetractEvent() {
    if (refreshListener != null) {
      callbackHandler.post(new Runnable() {
        @Override
        public void run() {
          refreshListener.onRetract();
        }
      });
    }
  }

  /**
   * Negative drags give 0, and overshoots give maximalPullLength.
   */
  private int clampOffset(int offset) {
    int result = offset;
    if (offset < 0) {
      result = 0;
    } else if (offset > maximalPullLength) {
      result = maximalPullLength;
    }
    return result;
  }

  private void updateView() {
    updatePadding();
    invalidate();
  }

  /**
   * Animates the offset from its current value down to 0; when the animation ends, the listener
   * resets the state to NONE so a new pull can start.
   */
  public void refreshComplete() {
    animator.setListener(pullAnimationListener).animate(offset, 0);
  }

  public void setListRefreshListener(ListRefreshListener listener) {
    this.refreshListener = listener;
  }

  /**
   * Leaves the internal listener in place; the given listener only receives forwarded calls.
   */
  @Override
  public void setOnScrollListener(OnScrollListener l) {
    chainedScrollListener = l;
  }
}
