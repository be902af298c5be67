package net.quaritor.mobicontrol.exchange;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Binds the Exchange feature processor; each module names the user name corrector and the account
 * manager of its devices.
 */
public abstract class BaseExchangeModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(FeatureProcessor.class).annotatedWith(Exchange.class).to(AggregateExchangeSettingsProcessor.class);
        bind(ExchangeAccountManager.class).to(getAccountManager());
        bindUserNameCorrector();
    }

    protected abstract void bindUserNameCorrector();

    protected Class<? extends ExchangeAccountManager> getAccountManager() {
        return GenericExchangeAccountManager.class;
    }
}
