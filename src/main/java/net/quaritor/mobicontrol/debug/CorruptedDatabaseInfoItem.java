package net.quaritor.mobicontrol.debug;

import java.io.File;
import java.io.IOException;

import net.quaritor.mobicontrol.debug.item.ReportItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * Report item that copies the "settings" file from the app log folder into the reports folder as
 * "corrupt_settings". cleanup() deletes that copy.
 */
public class CorruptedDatabaseInfoItem implements ReportItem {
    public static final String SETTINGS = "settings";
    public static final String CORRUPT_SETTINGS = "corrupt_settings";
    private boolean doNotCleanup;

    private String reportsFolder;
    private Environment environment;

    private Logger logger;

    public CorruptedDatabaseInfoItem(String reportsFolder, Environment environment, Logger logger) {
        this.reportsFolder = reportsFolder;
        this.environment = environment;
        this.logger = logger;
    }

    @Override
    public void create() {
        try {
            String sourceFileName = environment.getAppLogFolder() + SETTINGS;
            String destFileName = reportsFolder + getDestFileName();

            // A FileOutputStream opened on the source would truncate it before the copy reads it.
            // Identical paths therefore skip the copy.
            if (sourceFileName.compareTo(destFileName) == 0) {
                doNotCleanup = true; // source and destination are the same file, so cleanup must not delete it
                return;
            }

            IOUtils.copyFile(new File(sourceFileName), new File(destFileName));
        } catch (IOException e) {
            logger.error(String.format("Exception in debug[%S]", getFileName()), e);
        }

    }

    private String getDestFileName() {
        return CORRUPT_SETTINGS;
    }

    /**
     * Deletes the copy made by create(). Skipped when create() found that source and destination
     * were the same path.
     */
    @Override
    public void cleanup() {
        if (!doNotCleanup) {
            File toDelete = new File(reportsFolder + getDestFileName());
            toDelete.delete();
        }
    }

    @Override
    public String getFileName() {
        return getDestFileName();
    }
}
