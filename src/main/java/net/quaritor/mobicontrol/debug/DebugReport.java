package net.quaritor.mobicontrol.debug;

import android.os.Handler;

import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.quaritor.Version;
import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.debug.item.FeatureInfoItem;
import net.quaritor.mobicontrol.debug.item.FeatureManager;
import net.quaritor.mobicontrol.debug.item.FileLogItem;
import net.quaritor.mobicontrol.debug.item.ReportItem;
import net.quaritor.mobicontrol.debug.item.SettingsItem;
import net.quaritor.mobicontrol.debug.item.SystemInfoItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.IOUtils;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Builds a zip from the report items in the app temp folder and uploads it over FTP. Progress goes
 * to the Handler as REPORT_SENDING, then REPORT_SENT or REPORT_FAILED.
 */
public class DebugReport {
    private static final StorageKey DEVICE_NAME_KEY = StorageKey.forSectionAndKey("Device", "DeviceName");
    private static final StorageKey SITE_KEY = StorageKey.forSectionAndKey("Info", "SiteName");

    public static final String DEBUG = "debug";
    public static final int REPORT_SENDING = 0;
    public static final int REPORT_SENT = 1;
    public static final int REPORT_FAILED = 2;

    private final ReportItem[] items;
    private final Handler handler;
    private final String dumpFileName;
    private final ExecutorService executor;

    @Inject
    private Environment environment;
    @Inject
    private SettingsStorage settingsStorage;
    @Inject
    private Version version;
    @Inject
    private Snapshot snapshot;
    @Inject
    private Logger logger;
    @Inject
    private FeatureManager featureManager;
    @Inject
    private AgentConfigurationManager supportedApiManager;
    @Inject
    private AgentManager agentManager;
    @Inject
    private AgentManager staticAgentManager;

    /**
     * dumpName must be non-empty because it names the local zip. Members are injected before the
     * items are built, since every item takes injected fields.
     */
    public DebugReport(final String dumpName, final Handler handler) {
        Assert.hasLength(dumpName, "dumpName parameter can't be null or empty.");
        this.handler = handler;
        this.dumpFileName = dumpName;
        BaseApplication.getInjector().injectMembers(this);
        // A single thread runs submitted dumps one at a time, in order, so two runs never write
        // the same zip at once.
        executor = Executors.newSingleThreadExecutor();
        String tempFolder = environment.getAppDataTmpFolder();
        items = new ReportItem[] {
                new SettingsItem(logger, settingsStorage, tempFolder, version),
                new FileLogItem(logger, environment, tempFolder),
                new SystemInfoItem(logger, environment, tempFolder, snapshot),
                new FeatureInfoItem(logger, featureManager, supportedApiManager, tempFolder),
                new CorruptedDatabaseInfoItem(tempFolder, environment, logger)
        };
    }

    /**
     * Every item writes its file first. The zip then takes whichever of those files exist.
     */
    public void save() throws IOException {
        for (ReportItem item : items) {
            item.create();
        }
        buildZipArchive();
    }

    /**
     * Uploads the local zip under the name from generateFileName(). Binary mode keeps the bytes
     * unchanged, and passive mode is set before the transfer. The input stream is closed even if
     * the store throws. A refused login or upload throws, so the report is not taken as sent.
     */
    public void sendToFtpUsingApacheLib() throws IOException {

        FTPClient ftpClient = new FTPClient();
        String serverName = "files.example";
        ftpClient.connect(InetAddress.getByName(serverName));
        if (!ftpClient.login("Anonymous", "pass")) {
            ftpClient.disconnect();
            throw new IOException("FTP login refused");
        }

        ftpClient.changeWorkingDirectory("/Android");
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(getZipFileName()));
        boolean stored;
        try {
            ftpClient.enterLocalPassiveMode();
            stored = ftpClient.storeFile(generateFileName(), buffIn);
        } finally {
            buffIn.close();
        }

        ftpClient.logout();
        ftpClient.disconnect();
        if (!stored) {
            throw new IOException("FTP upload refused");
        }
    }

    private String getFileNameAndPath(ReportItem item) {
        return environment.getAppDataTmpFolder() + item.getFileName();
    }

    /**
     * Items clean up their own files before the zip itself is removed.
     */
    private void deleteZip() {
        for (ReportItem item : items) {
            item.cleanup();
        }

        File toDelete = new File(getZipFileName());
        toDelete.delete();
    }

    private String getZipFileName() {
        return environment.getAppDataTmpFolder() + dumpFileName + ".zip";
    }

    /**
     * An item whose file is absent is skipped, so a failed item only leaves its entry out. Entries
     * use bare file names, without folders.
     */
    private void buildZipArchive() throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(getZipFileName()));

        for (ReportItem item : items) {
            String fullFileName = getFileNameAndPath(item);
            File file = new File(fullFileName);
            if (file.exists()) {
                ZipEntry entry = new ZipEntry(file.getName());
                zip.putNextEntry(entry);
                FileInputStream source = new FileInputStream(file);
                IOUtils.copyStream(source, zip);
                zip.closeEntry();
                source.close();
            }
        }

        zip.close();
    }

    /**
     * Spaces, hyphens and colons become underscores. For example, a debug build with site "Main
     * Office" and device "Tab-1" gives "debug_Main_Office_Tab_1_<time>_<id>.zip". Non-debug builds
     * start with "_", and a null value prints as "null".
     */
    private String generateFileName() {
        final String deviceName = settingsStorage.getValue(DEVICE_NAME_KEY).getString().orNull();
        final String currentTime = DateTimeUtils.formatDateAndTime(new Date());
        String deviceId = settingsStorage.getValue(Constants.FULL_DEVICE_ID).getString().orNull();
        String siteName = settingsStorage.getValue(SITE_KEY).getString().orNull();
        return String.format("%s_%s_%s_%s_%s.zip", agentManager.isDebugVersion() ? DEBUG : "", siteName, deviceName,
                currentTime, deviceId).replace(' ', '_').replace('-', '_').replace(':', '_');
    }

    /**
     * Returns at once; the dump runs on the executor thread.
     */
    public void dump() {
        executor.submit(dumpCreator);
    }

    /**
     * Only an IOException maps to REPORT_FAILED. deleteZip() runs in every case, so temp files and
     * the zip do not outlive the run.
     */
    private final Runnable dumpCreator = new Runnable() {
        @Override
        public void run() {
            try {
                handler.sendEmptyMessage(REPORT_SENDING);
                save();
                // Debug builds copy the log to external storage here, before the upload and before
                // deleteZip() removes the temp file.
                if (staticAgentManager.isDebugVersion()) {
                    copyToSdCard();
                }
                sendToFtpUsingApacheLib();
                handler.sendEmptyMessage(REPORT_SENT);
            } catch (IOException e) {
                logger.error("[DebugReport][run] Debug export failed", e);
                handler.sendEmptyMessage(REPORT_FAILED);
            } finally {
                deleteZip();
            }
        }
    };

    /**
     * Errors are logged and swallowed so the upload still goes ahead.
     */
    private void copyToSdCard() {
        try {
            copyMobiControlLog();
        } catch (Exception e) {
            logger.error("DebugReport copyToSdCard failed", e);
        }
    }

    /**
     * Copies only the first FileLogItem's file to the root of external storage, under the same
     * name. The break stops after that one.
     */
    private void copyMobiControlLog() throws IOException {
        for (final ReportItem item : items) {
            if (!(item instanceof FileLogItem)) {
                continue;
            }
            InputStream inp = null;
            OutputStream outp = null;
            try {
                inp = new FileInputStream(environment.getAppDataTmpFolder() + item.getFileName());
                outp = new FileOutputStream(environment.getExternalStorageDirectory() + item.getFileName());
                IOUtils.copyStream(inp, outp);
            } finally {
                IOUtils.closeQuietly(inp);
                IOUtils.closeQuietly(outp);
            }
            break;
        }
    }

}
