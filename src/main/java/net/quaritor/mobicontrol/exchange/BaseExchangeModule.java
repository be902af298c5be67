package net.quaritor.mobicontrol.exchange;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Binds the Exchange feature processor and "apply exchange"; each module names the user name
 * corrector and the account manager of its devices.
 */
public abstract class BaseExchangeModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(FeatureProcessor.class).annotatedWith(Exchange.class).to(AggregateExchangeSettingsProcessor.class);
        getApplyCommandBinder().addBinding(ExchangeApplyCommandHandler.NAME).to(ExchangeApplyCommandHandler.class).in(Singleton.class);
        bind(ExchangeAccountManager.class).to(getAccountManager());
        bindUserNameCorrector();
    }

    protected abstract void bindUserNameCorrector();

    protected Class<? extends ExchangeAccountManager> getAccountManager() {
        return GenericExchangeAccountManager.class;
    }
}
