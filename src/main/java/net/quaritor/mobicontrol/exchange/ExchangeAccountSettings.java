package net.quaritor.mobicontrol.exchange;

/**
 * One Exchange ActiveSync account as the server configures it.
 */
public class ExchangeAccountSettings {
    private final String id;
    private final String emailAddress;
    private final String userName;
    private final String domain;
    private final String password;
    private final String server;
    private final boolean useSsl;

    public ExchangeAccountSettings(final String id, final String emailAddress, final String userName,
            final String domain, final String password, final String server, final boolean useSsl) {
        this.id = id;
        this.emailAddress = emailAddress;
        this.userName = userName;
        this.domain = domain;
        this.password = password;
        this.server = server;
        this.useSsl = useSsl;
    }

    public String getId() {
        return id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public boolean isUseSsl() {
        return useSsl;
    }
}
