package net.quaritor.mobicontrol.ui;

public interface OnSearchUpdate {
    void searchStarted();

    void searchClosed();

    void searchTextUpdated(String text);
}
