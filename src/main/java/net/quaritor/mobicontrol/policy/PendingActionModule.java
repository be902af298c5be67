package net.quaritor.mobicontrol.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.auth.PasswordPolicySetupEventListener;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.pendingaction.Nagger;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionProcessor;
import net.quaritor.mobicontrol.pendingaction.PendingActionStorage;

/**
 * Pending actions, the admin mode director and the policy checkers that add pending actions. The
 * manager, the storage, the nagger and the director keep state, so each is one instance.
 */
@Id("pending-action")
public class PendingActionModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PendingActionStorage.class).in(Singleton.class);
        bind(PendingActionManager.class).in(Singleton.class);
        bind(Nagger.class).in(Singleton.class);
        bind(PendingActionProcessor.class).in(Singleton.class);
        bind(AdminModeDirector.class).in(Singleton.class);
        // Opens the password screen when a password pending action is acted on.
        bind(PasswordPolicySetupEventListener.class).in(Singleton.class);
        // The set is declared here so that it exists when no module adds a checker.
        Multibinder.newSetBinder(binder(), PolicyChecker.class);
        bind(PolicyCheckerProcessor.class).in(Singleton.class);
    }
}
