package net.quaritor.mobicontrol.debug.item;

/**
 * One file of the debug report, written into the report folder.
 */
public interface ReportItem {
    void create();

    void cleanup();

    String getFileName();
}
