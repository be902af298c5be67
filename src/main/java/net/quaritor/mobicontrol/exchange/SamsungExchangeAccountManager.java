package net.quaritor.mobicontrol.exchange;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Makes Exchange accounts through the Exchange account policy of Samsung's enterprise SDK; an
 * account's native id is the id the SDK gives it.
 */
public class SamsungExchangeAccountManager implements ExchangeAccountManager {
    private final ExchangeAccountPolicy exchangeAccountPolicy;
    private final Logger logger;

    @Inject
    public SamsungExchangeAccountManager(final EnterpriseDeviceManager enterpriseDeviceManager, final Logger logger) {
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
        this.logger = logger;
    }

    @Override
    public String addAccount(final ExchangeAccountSettings settings) {
        final long accountId = exchangeAccountPolicy.addNewAccount(settings.getEmailAddress(), settings.getUserName(),
                settings.getDomain(), settings.getServer(), settings.isUseSsl(), settings.getPassword());
        if (accountId < 0) {
            logger.error("[SamsungExchangeAccountManager][addAccount] Account %s was not added", settings.getEmailAddress());
            return null;
        }
        return String.valueOf(accountId);
    }

    @Override
    public boolean removeAccount(final String nativeId) {
        try {
            return exchangeAccountPolicy.deleteAccount(Long.parseLong(nativeId));
        } catch (NumberFormatException e) {
            logger.warn("[SamsungExchangeAccountManager][removeAccount] Not an account id: %s", nativeId);
            return false;
        }
    }
}
