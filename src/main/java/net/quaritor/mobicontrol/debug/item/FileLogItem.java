package net.quaritor.mobicontrol.debug.item;

import java.io.File;
import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * A copy of the agent's log file.
 */
public class FileLogItem implements ReportItem {
    public static final String FILE_NAME = "mobicontrol.log";

    private final Logger logger;
    private final Environment environment;
    private final String reportsFolder;

    public FileLogItem(final Logger logger, final Environment environment, final String reportsFolder) {
        this.logger = logger;
        this.environment = environment;
        this.reportsFolder = reportsFolder;
    }

    @Override
    public void create() {
        final File source = new File(environment.getAppLogFolder(), FILE_NAME);
        try {
            IOUtils.copyFile(source, new File(reportsFolder + FILE_NAME));
        } catch (IOException e) {
            logger.error(String.format("[FileLogItem][create] cannot copy %s", source), e);
        }
    }

    @Override
    public void cleanup() {
        new File(reportsFolder + FILE_NAME).delete();
    }

    @Override
    public String getFileName() {
        return FILE_NAME;
    }
}
