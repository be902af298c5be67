package net.quaritor.mobicontrol.ui.contentmanagement;

/**
 * What a screen of the content library hears of syncs, downloads and the connection.
 */
public interface ContentLibraryCallback {
    void syncStart(int fileCount, long totalSize);

    void syncEnd();

    void onConnect();

    void onDisconnect();

    void blockReceived(int id, int version, long currentBlock, long totalBlocks, long lastBlockSize);

    void updateListView(long contentItemId);

    void updateListView();
}
