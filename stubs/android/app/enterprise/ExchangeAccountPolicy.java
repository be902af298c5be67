/*
 * Stand-in for the Exchange account policy of Samsung's enterprise SDK, which Samsung firmware
 * provides and AOSP and Robolectric lack. The device's EnterpriseDeviceManager hands out one
 * instance; it keeps the accounts it is asked to make, each under a new id, until they are deleted.
 */
package android.app.enterprise;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExchangeAccountPolicy {
    private final Map<Long, String> accounts = new LinkedHashMap<>();
    private long lastId;

    /**
     * Makes an Exchange ActiveSync account.
     *
     * @return the id of the new account, or -1 when it could not be made
     */
    public long addNewAccount(String emailAddress, String easUser, String easDomain, String serverAddress,
            boolean useSSL, String password) {
        if (emailAddress == null || serverAddress == null) {
            return -1;
        }
        accounts.put(++lastId, emailAddress);
        return lastId;
    }

    public boolean deleteAccount(long accId) {
        return accounts.remove(accId) != null;
    }

    /**
     * @return the e-mail address of the account, or null when there is no such account
     */
    public String getAccountEmailAddress(long accId) {
        return accounts.get(accId);
    }
}
