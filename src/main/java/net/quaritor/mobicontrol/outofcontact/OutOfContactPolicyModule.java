package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * The out-of-contact policy: one processor, so that the alarm it schedules is the one it cancels.
 */
@Id("out-of-contact")
public class OutOfContactPolicyModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(OutOfContactPolicyProcessor.class).in(Singleton.class);
        getApplyCommandBinder()
                .addBinding(OutOfContactApplyCommandHandler.NAME)
                .to(OutOfContactApplyCommandHandler.class)
                .in(Singleton.class);
    }
}
