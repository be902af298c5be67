package net.quaritor.mobicontrol.debug.item;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlers;

/**
 * The features the agent can apply ("apply &lt;feature&gt;").
 */
public class FeatureManager {
    private final Map<String, Provider<ScriptCommand>> applyHandlers;

    @Inject
    public FeatureManager(@ApplyCommandHandlers final Map<String, Provider<ScriptCommand>> applyHandlers) {
        this.applyHandlers = applyHandlers;
    }

    public Set<String> getFeatureNames() {
        return new TreeSet<String>(applyHandlers.keySet());
    }
}
