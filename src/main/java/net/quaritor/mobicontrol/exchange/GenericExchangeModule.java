package net.quaritor.mobicontrol.exchange;

import net.quaritor.mobicontrol.module.Id;

@Id("exchange")
public class GenericExchangeModule extends BaseExchangeModule {
    @Override
    protected void bindUserNameCorrector() {
        bind(UserNameCorrector.class).to(UserNameBypassCorrector.class);
    }
}
