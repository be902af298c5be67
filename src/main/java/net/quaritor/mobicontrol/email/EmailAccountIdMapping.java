package net.quaritor.mobicontrol.email;

/**
 * Links an e-mail account the server configured (its MobiControl id) with the account the device
 * made for it (its native id). The account type is stored as its upper-case first letter.
 */
public final class EmailAccountIdMapping {
    private final long databaseId;
    private final String mobiControlId;
    private final String nativeId;
    private final String accountType;
    private final String userName;

    private EmailAccountIdMapping(final long databaseId, final String mobiControlId, final String nativeId,
            final String userName, final String accountType) {
        this.databaseId = databaseId;
        this.mobiControlId = mobiControlId;
        this.nativeId = nativeId;
        this.userName = userName;
        this.accountType = (accountType == null || accountType.isEmpty())
                ? accountType : accountType.toUpperCase().substring(0, 1);
    }

    public static EmailAccountIdMapping createForExisting(final long id, final String mobiControlId,
            final String nativeId, final String userName, final String accountType) {
        return new EmailAccountIdMapping(id, mobiControlId, nativeId, userName, accountType);
    }

    public static EmailAccountIdMapping createNew(final String mobiControlId, final String nativeId,
            final String userName, final String accountType) {
        return new EmailAccountIdMapping(0, mobiControlId, nativeId, userName, accountType);
    }

    public EmailAccountIdMapping updateId(final long id) {
        return new EmailAccountIdMapping(id, mobiControlId, nativeId, userName, accountType);
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getMobiControlId() {
        return mobiControlId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final EmailAccountIdMapping that = (EmailAccountIdMapping) o;
        return (databaseId == that.databaseId) && equal(mobiControlId, that.mobiControlId)
                && equal(nativeId, that.nativeId) && equal(accountType, that.accountType)
                && equal(userName, that.userName);
    }

    @Override
    public int hashCode() {
        int result = (int) (databaseId ^ (databaseId >>> 32));
        result = 31 * result + ((mobiControlId != null) ? mobiControlId.hashCode() : 0);
        result = 31 * result + ((nativeId != null) ? nativeId.hashCode() : 0);
        result = 31 * result + ((accountType != null) ? accountType.hashCode() : 0);
        result = 31 * result + ((userName != null) ? userName.hashCode() : 0);
        return result;
    }

    private static boolean equal(final Object first, final Object second) {
        return (first == null) ? (second == null) : first.equals(second);
    }

    @Override
    public String toString() {
        return String.format("EmailAccountIdMapping{id=%d, mcId=%s, nativeId=%s, type=%s, user=%s}",
                databaseId, mobiControlId, nativeId, accountType, userName);
    }
}
