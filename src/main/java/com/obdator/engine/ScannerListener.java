package com.obdator.engine;

/**
 * Hears how a full scan started by Scanner.startScan goes.
 */
public interface ScannerListener
{
    enum ScanProgressEventType
    {
        UpdatingDefinitions,
        ScanningApps,
        ScanningFiles
    }

    void scanStarting();

    void scanProgressUpdate(ScanProgressEventType scanProgressEventType, int percentComplete, String itemBeingScanned);

    void fileScanned(String filePath, boolean infected, String definitionID);

    void packageScanned(String packageName, boolean infected, String definitionID);

    void scanComplete(int threatsFound, int appsScanned, int filesScanned);

    /**
     * @return true to go on scanning with the definitions at hand
     */
    boolean defUpdateFailed(Exception exception);
}
