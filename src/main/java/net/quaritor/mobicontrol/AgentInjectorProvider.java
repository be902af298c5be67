/*
 * Supplies the agent-specific parts that the base injector provider assembles: a remote-control
 * module factory, a modules registry, and the management module list with a core module appended
 * to it. The constructor passes the context and two fixed strings to the base class and keeps the
 * handler for later use. The handler reaches CoreModule only when createManagementModules builds
 * its list.
 */
package net.quaritor.mobicontrol;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import net.quaritor.Version;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.core.CoreModule;
import net.quaritor.mobicontrol.module.AbstractInjectorProvider;
import net.quaritor.mobicontrol.module.ModulesRegistry;
import net.quaritor.mobicontrol.module.NullModule;
import net.quaritor.mobicontrol.remotecontrol.Plus23RemoteControlModule;
import net.quaritor.mobicontrol.remotecontrol.Plus41RemoteControlModule;
import net.quaritor.mobicontrol.remotecontrol.RcMatchers;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;
import net.quaritor.mobicontrol.remotecontrol.SamsungRemoteControlModule;

/**
 * Creates injector for MobiControl agent.
 */
public class AgentInjectorProvider extends AbstractInjectorProvider {

    /**
     * Held only so it can be passed to CoreModule; the constructor's contract says it must be
     * bound to the main thread's Looper.
     */
    private final Handler handler;

    /**
     * Creates instance of injector provider. The caller should provide instance of the handler
     * posted to the main thread.
     *
     * @param context Android application context
     * @param handler handler posted to the main thread Looper
     */
    public AgentInjectorProvider(final Context context, final Handler handler) {
        super(context, "mobicontrol.log", "soti");
        this.handler = handler;
    }

    @Override
    protected RcModuleFactory createRcModuleFactory() {
        // Four matcher-to-module pairs go in, in this order; RcModuleFactory receives them in this
        // sequence, so keep the order when adding a pair.
        final RcModuleFactory rcModuleFactory = new RcModuleFactory();
        rcModuleFactory.addModule(RcMatchers.noRc(), new NullModule());
        rcModuleFactory.addModule(RcMatchers.samsung(), new SamsungRemoteControlModule());
        rcModuleFactory.addModule(RcMatchers.plus41(), new Plus41RemoteControlModule());
        rcModuleFactory.addModule(RcMatchers.plus(), new Plus23RemoteControlModule());

        return rcModuleFactory;
    }

    @Override
    protected ModulesRegistry createModulesRegistry() {
        return ModuleRegistryFactory.create();
    }

    @Override
    protected List<com.google.inject.Module> createManagementModules(AgentConfigurationManager supportedApiManager) {
        // The base list is extended in place, so the core module comes after every module the base
        // class supplies.
        final List<com.google.inject.Module> managementModules = super.createManagementModules(supportedApiManager);
        managementModules.add(createCoreModule());
        return managementModules;
    }

    private com.google.inject.Module createCoreModule() {
        // A new Version with fixed arguments is built on each call and handed to CoreModule along
        // with the context and the stored handler.
        final Version version = new Version(10049, 10, 0);
        return new CoreModule(getContext(), handler, version);
    }

}
