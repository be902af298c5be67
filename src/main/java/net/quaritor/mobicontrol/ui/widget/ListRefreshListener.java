package net.quaritor.mobicontrol.ui.widget;

public interface ListRefreshListener {
    void onPulledFully();

    void onRetract();

    void onRefreshRequested();
}
