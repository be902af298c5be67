package net.quaritor.mobicontrol.ui.animation;

public interface ValueAnimationListener {
    void onProgress(int currentValue);

    void onAnimationEnd(int finalValue);
}
