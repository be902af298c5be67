package net.quaritor.mobicontrol.exchange;

/**
 * Samsung's mail client needs its user names corrected on some firmware images.
 */
public abstract class BaseSamsungExchangeModule extends BaseExchangeModule {
    @Override
    protected void bindUserNameCorrector() {
        bind(UserNameCorrector.class).toProvider(UserNameCorrectorProvider.class);
    }
}
