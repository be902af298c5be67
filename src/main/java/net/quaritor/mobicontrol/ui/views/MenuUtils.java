package net.quaritor.mobicontrol.ui.views;

import android.widget.ImageView;

public final class MenuUtils {
    private MenuUtils() {
    }

    /**
     * Sizes the side menu's spacer so the slide button stays in sight while the menu is open; every
     * other child takes the whole width.
     */
    public static class SizeCallbackForMenu implements SlidingMenuView.SizeCallback {
        private final ImageView btnSlide;
        private int btnWidth;

        public SizeCallbackForMenu(final ImageView btnSlide) {
            this.btnSlide = btnSlide;
        }

        @Override
        public void onGlobalLayout() {
            btnWidth = btnSlide.getMeasuredWidth();
        }

        @Override
        public void getViewSize(final int idx, final int width, final int height, final int[] dims) {
            dims[0] = idx == 0 ? width - btnWidth : width;
            dims[1] = height;
        }
    }
}
