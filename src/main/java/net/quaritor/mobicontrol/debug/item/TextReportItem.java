package net.quaritor.mobicontrol.debug.item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import net.quaritor.mobicontrol.logging.Logger;

abstract class TextReportItem implements ReportItem {
    private final Logger logger;
    private final String reportsFolder;
    private final String fileName;

    TextReportItem(final Logger logger, final String reportsFolder, final String fileName) {
        this.logger = logger;
        this.reportsFolder = reportsFolder;
        this.fileName = fileName;
    }

    protected abstract void write(PrintWriter writer) throws IOException;

    @Override
    public void create() {
        try {
            final PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(reportsFolder + fileName), "UTF-8"));
            try {
                write(writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            logger.error(String.format("[%s][create] cannot write %s", getClass().getSimpleName(), fileName), e);
        }
    }

    @Override
    public void cleanup() {
        new File(reportsFolder + fileName).delete();
    }

    @Override
    public String getFileName() {
        return fileName;
    }
}
