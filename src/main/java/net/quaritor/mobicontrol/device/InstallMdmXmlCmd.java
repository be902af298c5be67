package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.xmlapi.MdmXmlHelper;
import net.quaritor.mobicontrol.xmlapi.MotoMdmXmlArtifacts;

/**
 * Command "mxxmlconfig &lt;xml file&gt; [&lt;result folder&gt;]" hands a configuration XML, with its
 * signature, to the device's management framework and answers from the framework's result file,
 * a copy of which goes to the result folder (the agent's log folder by default). The file names
 * may use the agent's path tokens.
 */
public class InstallMdmXmlCmd implements ScriptCommand {
    private final MdmXmlHelper mdmXmlHelper;
    private final Environment environment;
    private final Logger logger;

    @Inject
    public InstallMdmXmlCmd(final MdmXmlHelper mdmXmlHelper, final Environment environment, final Logger logger) {
        this.mdmXmlHelper = mdmXmlHelper;
        this.environment = environment;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0) {
            logger.error("[InstallMdmXmlCmd][execute] configuration file not provided");
            return CommandResult.FAILED;
        }
        final File config = new File(environment.getRealPath(arguments[0]));
        if (!config.isFile()) {
            logger.error("[InstallMdmXmlCmd][execute] no configuration file %s", config);
            return CommandResult.FAILED;
        }
        final File signature = mdmXmlHelper.signMdmXml(config);
        if (signature == null) {
            logger.error("[InstallMdmXmlCmd][execute] cannot sign %s", config);
            return CommandResult.FAILED;
        }
        mdmXmlHelper.deployMdmArtifacts(signature, MotoMdmXmlArtifacts.CONFIG_SIGNATURE, true);
        mdmXmlHelper.deployMdmArtifacts(config, MotoMdmXmlArtifacts.CONFIG_XML, false);
        final String resultFolder = arguments.length > 1 ? environment.getRealPath(arguments[1]) : null;
        if (mdmXmlHelper.handleInstallationResult(resultFolder)) {
            return CommandResult.OK;
        }
        logger.error("[InstallMdmXmlCmd][execute] configuration %s was refused", config);
        return CommandResult.FAILED;
    }
}
