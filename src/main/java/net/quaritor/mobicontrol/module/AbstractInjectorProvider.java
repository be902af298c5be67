package net.quaritor.mobicontrol.module;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.ApplicationSignature;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.EnterpriseAgentSupportedRcDetector;
import net.quaritor.mobicontrol.api.mdm.CasioMdmDetector;
import net.quaritor.mobicontrol.api.mdm.DefaultAgentConfigurationManager;
import net.quaritor.mobicontrol.api.mdm.LgMdmDetector;
import net.quaritor.mobicontrol.api.mdm.MotorolaMdmDetector;
import net.quaritor.mobicontrol.api.mdm.OemMdmDetector;
import net.quaritor.mobicontrol.api.mdm.SamsungMdmDetector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;
import net.quaritor.mobicontrol.util.Environment;

/**
 * Creates the agent's injector: sets up logging, detects the agent configuration (vendor, MDM,
 * remote control), chooses the modules for it and builds the injector from them.
 */
public abstract class AbstractInjectorProvider implements Provider<Injector> {
    private final Context context;
    private final String logFileName;
    private final String logTag;
    private Logger logger;

    protected AbstractInjectorProvider(final Context context, final String logFileName, final String logTag) {
        this.context = context;
        this.logFileName = logFileName;
        this.logTag = logTag;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract RcModuleFactory createRcModuleFactory();

    protected abstract ModulesRegistry createModulesRegistry();

    /**
     * The modules chosen for the active configuration, the remote-control module and the bindings
     * of the logger and the configuration. Subclasses may add to the returned list.
     */
    protected List<Module> createManagementModules(final AgentConfigurationManager agentConfigurationManager) {
        final List<Module> modules = new ArrayList<Module>(
                createModulesRegistry().createModules(context, agentConfigurationManager.getActive()));
        modules.add(createRcModuleFactory().getModule(agentConfigurationManager.getActiveRemoteControl()));
        modules.add(new AbstractModule() {
            @Override
            protected void configure() {
                bind(Logger.class).toInstance(logger);
                bind(AgentConfigurationManager.class).toInstance(agentConfigurationManager);
            }
        });
        return modules;
    }

    @Override
    public Injector get() {
        logger = new Logger(logTag, new File(new Environment(context).getAppLogFolder(), logFileName));
        final AgentConfigurationManager agentConfigurationManager = createAgentConfigurationManager();
        logger.info("[AbstractInjectorProvider][get] configuration: %s, remote control: %s",
                agentConfigurationManager.getActive(), agentConfigurationManager.getActiveRemoteControl());
        return Guice.createInjector(createManagementModules(agentConfigurationManager));
    }

    /**
     * Samsung's detector comes last: every detector is asked for the model and the last one
     * decides it, and only Samsung's tells models apart.
     */
    private AgentConfigurationManager createAgentConfigurationManager() {
        final List<OemMdmDetector> detectors = Arrays.asList(
                new LgMdmDetector(), new MotorolaMdmDetector(), new CasioMdmDetector(), new SamsungMdmDetector(context));
        return new DefaultAgentConfigurationManager(context, detectors, new ApplicationSignature(context),
                new EnterpriseAgentSupportedRcDetector(context));
    }
}
