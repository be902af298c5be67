package net.quaritor.mobicontrol.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Keeps Exchange accounts in the device's account manager, under the Exchange account type; an
 * account's native id is its name, the e-mail address.
 */
public class GenericExchangeAccountManager implements ExchangeAccountManager {
    static final String ACCOUNT_TYPE = "com.android.exchange";
    static final String KEY_USER = "user";
    static final String KEY_DOMAIN = "domain";
    static final String KEY_SERVER = "server";
    static final String KEY_SSL = "ssl";

    private final AccountManager accountManager;
    private final Logger logger;

    @Inject
    public GenericExchangeAccountManager(final Context context, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        this.accountManager = AccountManager.get(context);
        this.logger = logger;
    }

    @Override
    public String addAccount(final ExchangeAccountSettings settings) {
        final Account account = new Account(settings.getEmailAddress(), ACCOUNT_TYPE);
        final Bundle userData = new Bundle();
        userData.putString(KEY_USER, settings.getUserName());
        userData.putString(KEY_DOMAIN, settings.getDomain());
        userData.putString(KEY_SERVER, settings.getServer());
        userData.putString(KEY_SSL, String.valueOf(settings.isUseSsl()));
        if (!accountManager.addAccountExplicitly(account, settings.getPassword(), userData)) {
            logger.error("[GenericExchangeAccountManager][addAccount] Account %s was not added", account.name);
            return null;
        }
        return account.name;
    }

    @Override
    public boolean removeAccount(final String nativeId) {
        return accountManager.removeAccountExplicitly(new Account(nativeId, ACCOUNT_TYPE));
    }
}
