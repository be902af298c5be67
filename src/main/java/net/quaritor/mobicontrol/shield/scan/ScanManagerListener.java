/*
 * Receives scan-engine callbacks and acts only when a scan completes. At that point it neutralizes
 * each app and file that the engine lists as malware, stores the completion time in ScanStorage
 * and posts a localized summary to the event log through the message bus. The progress and
 * per-item callbacks are empty. Detections are read back from the engine's found lists through the
 * context rather than taken from the callback arguments.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.ScannerListener;

import java.util.Date;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.comm.deploymentserver.LogLevel;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;

public class ScanManagerListener implements ScannerListener {

    private final ScanStorage scanStorage;
    private final FileHandler malwareFileHandler;
    private final ApplicationHandler malwareApplicationHandler;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    public ScanManagerListener(final ScanStorage scanStorage,
                               final ApplicationHandler malwareApplicationHandler,
                               final FileHandler malwareFileHandler,
                               final MessageBus messageBus,
                               final Context context,
                               final Logger logger) {
        this.scanStorage = scanStorage;
        this.malwareApplicationHandler = malwareApplicationHandler;
        this.malwareFileHandler = malwareFileHandler;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void scanStarting() {
    }

    @Override
    public void scanProgressUpdate(final ScanProgressEventType scanProgressEventType, final int percentComplete, final String itemBeingScanned) {
    }

    @Override
    public void fileScanned(final String filePath, final boolean infected, final String definitionID) {
    }

    @Override
    public void packageScanned(final String packageName, final boolean infected, final String definitionID) {
    }

    @Override
    public void scanComplete(final int threatsFound, final int appsScanned, final int filesScanned) {

        logger.debug("[ScanManagerListener][scanComplete] - begin");
        // This count is taken before any neutralize call, and it is the value that is logged and
        // put in the summary message.
        final int malwareAppsFound = MalwareFoundAppList.size(context);
        logger.debug("[ScanManagerListener][scanComplete] - processing malware applications %s", malwareAppsFound);

        // Each listed app is passed to the application handler by index, and the loop bound is
        // read from the list again on every pass.
        for (int i = 0; i < MalwareFoundAppList.size(context); i++) {
            malwareApplicationHandler.neutralize(MalwareFoundAppList.get(context, i));
        }

        final int malwareFilesFound = MalwareFoundFileList.size(context);
        logger.debug("[ScanManagerListener][scanComplete] - processing malware files %s", malwareFilesFound);
        for (int i = 0; i < MalwareFoundFileList.size(context); i++) {
            malwareFileHandler.neutralize(MalwareFoundFileList.get(context, i));
        }

        final String text = context.getString(R.string.antivirus_scan_completed_Found_malware);
        // The completion time stored here is the value that ScanItem later reports as
        // AntivirusLastScan.
        scanStorage.updateLastScanDate(new Date());
        // The counts go in files first, then apps, and the resource's placeholders must take them
        // in that order. For example, 2 files and 1 app give format(text, 2, 1).
        messageBus.sendMessageSilently(DsMessages.forEventLogMessage(
                String.format(text, malwareFilesFound, malwareAppsFound), McEvent.CUSTOM_MESSAGE, LogLevel.INFO));

        logger.debug("[ScanManagerListener][scanComplete] - end");
    }

    @Override
    public boolean defUpdateFailed(final Exception exception) {
        logger.warn("[ScanManagerListener][defUpdateFailed] - definition updates failed. Will continue scan with old definitions.");
        return true;
    }
}
