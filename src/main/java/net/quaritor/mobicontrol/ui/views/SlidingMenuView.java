package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal scroller that lies over the side menu: its first child is a transparent spacer as
 * wide as the menu, the next the content. Scrolled to the content, it hides the menu; scrolled to
 * the start, the content slides right and the menu behind the spacer shows.
 */
public class SlidingMenuView extends HorizontalScrollView {

    /**
     * Gives the width and height of each child once the scroller knows its own size.
     */
    public interface SizeCallback {
        void onGlobalLayout();

        void getViewSize(int idx, int width, int height, int[] dims);
    }

    private View menu;
    private View content;
    private boolean menuShown;

    public SlidingMenuView(final Context context) {
        super(context);
        init();
    }

    public SlidingMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingMenuView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void setViews(final View menu, final View content) {
        this.menu = menu;
        this.content = content;
    }

    public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback) {
        final LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.HORIZONTAL);
        removeAllViews();
        addView(parent);

        for (View child : children) {
            child.setVisibility(View.INVISIBLE);
            parent.addView(child);
        }
        menu.setVisibility(View.INVISIBLE);

        getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutListener(parent, children, scrollToViewIdx, sizeCallback));
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    public void toggleMenu() {
        if (menuShown) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
        smoothScrollTo(0, 0);
        menuShown = true;
    }

    public void hideMenu() {
        smoothScrollTo(content.getLeft(), 0);
        menuShown = false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return false;
    }

    private final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final ViewGroup parent;
        private final View[] children;
        private final int scrollToViewIdx;
        private final SizeCallback sizeCallback;

        private LayoutListener(final ViewGroup parent, final View[] children, final int scrollToViewIdx,
                final SizeCallback sizeCallback) {
            this.parent = parent;
            this.children = children;
            this.scrollToViewIdx = scrollToViewIdx;
            this.sizeCallback = sizeCallback;
        }

        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            sizeCallback.onGlobalLayout();
            parent.removeViewsInLayout(0, children.length);

            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int[] dims = new int[2];
            int scrollToX = 0;
            for (int i = 0; i < children.length; i++) {
                sizeCallback.getViewSize(i, width, height, dims);
                children[i].setVisibility(View.VISIBLE);
                parent.addView(children[i], dims[0], dims[1]);
                if (i < scrollToViewIdx) {
                    scrollToX += dims[0];
                }
            }

            final int x = scrollToX;
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(menuShown ? 0 : x, 0);
                    menu.setVisibility(menuShown ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }
}
