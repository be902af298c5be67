package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Module;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.module.NullModule;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

/**
 * The remote-control module for a remote-control API: the module of the first matcher, in the
 * order they were added, that accepts the API.
 */
public class RcModuleFactory {
    private final Map<Predicate<RcApi>, Module> modules = new LinkedHashMap<Predicate<RcApi>, Module>();

    public void addModule(final Predicate<RcApi> matcher, final Module module) {
        modules.put(matcher, module);
    }

    public Module getModule(final RcApi rcApi) {
        for (final Map.Entry<Predicate<RcApi>, Module> entry : modules.entrySet()) {
            if (entry.getKey().f(rcApi)) {
                return entry.getValue();
            }
        }
        return new NullModule();
    }
}
