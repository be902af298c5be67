package net.quaritor.mobicontrol.exchange;

/**
 * Samsung devices make Exchange accounts through the enterprise SDK, and their mail client needs its
 * user names corrected on some firmware images.
 */
public abstract class BaseSamsungExchangeModule extends BaseExchangeModule {
    @Override
    protected void bindUserNameCorrector() {
        bind(UserNameCorrector.class).toProvider(UserNameCorrectorProvider.class);
    }

    @Override
    protected Class<? extends ExchangeAccountManager> getAccountManager() {
        return SamsungExchangeAccountManager.class;
    }
}
