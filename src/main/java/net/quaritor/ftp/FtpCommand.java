package net.quaritor.ftp;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Environment;

/**
 * Script command "ftp &lt;url&gt; [&lt;local file&gt;]": downloads the file at the ftp URL. A
 * relative local name, or the URL's file name when none is given, is placed in the agent's data
 * folder. Example: "ftp ftp://user:pass@10.0.0.5/pkg/app.apk app.apk".
 */
public class FtpCommand implements ScriptCommand {
    private final DownloadManager downloadManager;
    private final Environment environment;
    private final Logger logger;

    @Inject
    public FtpCommand(final DownloadManager downloadManager, final Environment environment, final Logger logger) {
        this.downloadManager = downloadManager;
        this.environment = environment;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0) {
            logger.error("[FtpCommand][execute] url not provided");
            return CommandResult.FAILED;
        }

        final String url = arguments[0];
        final String localName = arguments.length > 1 ? arguments[1] : url.substring(url.lastIndexOf('/') + 1);
        if (localName.length() == 0) {
            logger.error("[FtpCommand][execute] no file name in '%s'", url);
            return CommandResult.FAILED;
        }

        final File local = new File(localName);
        final File destination = local.isAbsolute() ? local : new File(environment.getAppDataFolder(), localName);
        return downloadManager.download(url, destination) ? CommandResult.OK : CommandResult.FAILED;
    }
}
