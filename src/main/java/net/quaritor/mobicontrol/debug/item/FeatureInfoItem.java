package net.quaritor.mobicontrol.debug.item;

import java.io.PrintWriter;

import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The management API and remote control the agent runs with, the ones it could run with, and the
 * features it can apply.
 */
public class FeatureInfoItem extends TextReportItem {
    public static final String FILE_NAME = "features.txt";

    private final FeatureManager featureManager;
    private final AgentConfigurationManager agentConfigurationManager;

    public FeatureInfoItem(final Logger logger, final FeatureManager featureManager,
            final AgentConfigurationManager agentConfigurationManager, final String reportsFolder) {
        super(logger, reportsFolder, FILE_NAME);
        this.featureManager = featureManager;
        this.agentConfigurationManager = agentConfigurationManager;
    }

    @Override
    protected void write(final PrintWriter writer) {
        final ApiConfiguration active = agentConfigurationManager.getActive();
        writer.println(String.format("ActiveApi=%s", active == null ? null : active.toDisplayString()));
        final RcApi activeRc = agentConfigurationManager.getActiveRemoteControl();
        writer.println(String.format("ActiveRc=%s", activeRc == null ? null : activeRc.toRcDisplayString()));
        for (ApiConfiguration api : agentConfigurationManager.getCompatibleApis()) {
            writer.println(String.format("CompatibleApi=%s", api.toDisplayString()));
        }
        for (RcApi rc : agentConfigurationManager.getCompatibleRemoteControls()) {
            writer.println(String.format("CompatibleRc=%s", rc.toRcDisplayString()));
        }
        for (String feature : featureManager.getFeatureNames()) {
            writer.println(String.format("Feature=%s", feature));
        }
    }
}
