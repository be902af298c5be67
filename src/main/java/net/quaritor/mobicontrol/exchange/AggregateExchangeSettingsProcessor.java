package net.quaritor.mobicontrol.exchange;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.email.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.EmailAccountIdMappingStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Applies the Exchange section of the settings: makes the configured ActiveSync account through
 * the bound account manager, replacing the one made for the same configuration before, and keeps
 * the link between the configuration's id and the device's account.
 */
public class AggregateExchangeSettingsProcessor implements FeatureProcessor {
    static final String SECTION = "Exchange";
    static final String ACCOUNT_TYPE = "Exchange";

    private final SettingsStorage settingsStorage;
    private final ExchangeAccountManager accountManager;
    private final EmailAccountIdMappingStorage mappingStorage;
    private final Logger logger;

    @Inject
    public AggregateExchangeSettingsProcessor(final SettingsStorage settingsStorage,
            final ExchangeAccountManager accountManager, final EmailAccountIdMappingStorage mappingStorage,
            final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(accountManager, "accountManager parameter can't be null.");
        Assert.notNull(mappingStorage, "mappingStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.accountManager = accountManager;
        this.mappingStorage = mappingStorage;
        this.logger = logger;
    }

    @Override
    public void apply() {
        final String server = read("Server");
        final String emailAddress = read("EmailAddress");
        if ((server == null) || (emailAddress == null)) {
            logger.debug("[AggregateExchangeSettingsProcessor][apply] No Exchange account configured");
            return;
        }
        final String id = read("Id") == null ? emailAddress : read("Id");
        final ExchangeAccountSettings settings = new ExchangeAccountSettings(id, emailAddress, read("User"),
                read("Domain"), read("Password"), server, !"0".equals(read("UseSSL")));

        final EmailAccountIdMapping existing = mappingStorage.getAccountMapping(id);
        if (existing != null) {
            accountManager.removeAccount(existing.getNativeId());
            mappingStorage.delete(existing);
        }
        final String nativeId = accountManager.addAccount(settings);
        if (nativeId == null) {
            logger.error("[AggregateExchangeSettingsProcessor][apply] Failed to add Exchange account %s", id);
            return;
        }
        mappingStorage.storeOrUpdate(EmailAccountIdMapping.createNew(id, nativeId, settings.getUserName(), ACCOUNT_TYPE));
        logger.info("[AggregateExchangeSettingsProcessor][apply] Exchange account %s added as %s", id, nativeId);
    }

    @Override
    public void wipe() {
        final List<EmailAccountIdMapping> mappings = mappingStorage.getPairsForAccountType(ACCOUNT_TYPE);
        for (final EmailAccountIdMapping mapping : mappings) {
            accountManager.removeAccount(mapping.getNativeId());
            mappingStorage.delete(mapping);
        }
    }

    private String read(final String key) {
        return settingsStorage.getValue(StorageKey.forSectionAndKey(SECTION, key)).getString().orNull();
    }
}
