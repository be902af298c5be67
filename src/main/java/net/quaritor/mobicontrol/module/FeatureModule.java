package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.policy.PolicyChecker;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlers;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;

/**
 * Base of the modules that bring a feature: each can add script commands to the script command
 * map and handlers to the apply-command map, both keyed by lower-case name. Every module adds to
 * the same two maps, so a name may be bound by one module only.
 */
public abstract class FeatureModule extends AbstractModule {

    protected MapBinder<String, ScriptCommand> getScriptCommandBinder() {
        return MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class);
    }

    protected MapBinder<String, ScriptCommand> getApplyCommandBinder() {
        return MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, ApplyCommandHandlers.class);
    }

    protected MapBinder<String, SnapshotItem> getSnapshotItemBinder() {
        return MapBinder.newMapBinder(binder(), String.class, SnapshotItem.class, SnapshotItems.class);
    }

    protected Multibinder<PolicyChecker> getPolicyCheckerBinder() {
        return Multibinder.newSetBinder(binder(), PolicyChecker.class);
    }
}
