/*
 * Adds MDM rules to the base password policy: a minimum count of special characters, a maximum
 * password age and a reuse limit. The special-character count changes the warning text and adds to
 * the satisfaction checks, but only when the system quality is alphanumeric. equals and hashCode
 * cover the three added fields on top of the base ones.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.common.R;

/**
 * Extension to base implementation of PasswordPolicy. Handles password policy specific to MDM.
 */
public class MdmPasswordPolicy extends PasswordPolicy {

    /**
     * Each match is one punctuation character from the list, so countSpecialChars("a!b#") returns
     * 2.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("~|`|!|@|#|\\$|%|\\^|&|\\*|\\(|\\)|-|\\+|\\{|\\}|\\[|\\]|:|;|\\'|\\\"|,|\\.|/|\\?|\\||\\\\");
    /**
     * Compared with getSystemQuality to decide whether the special-character rules apply.
     */
    private static final int PASSWORD_QUALITY_ALPHANUMERIC = 327680;
    private int minimumNonAlphanumericNumber;
    private long maximumPasswordAge;
    private int uniquePasswordsBeforeReuse;

    public MdmPasswordPolicy(PasswordQuality passwordQuality) {
        super(passwordQuality);
    }

    public int getMinimumNonAlphanumericNumber() {
        return minimumNonAlphanumericNumber;
    }

    public void setMinimumNonAlphanumericNumber(int minimumNonAlphanumericNumber) {
        this.minimumNonAlphanumericNumber = minimumNonAlphanumericNumber;
    }

    public long getMaximumPasswordAge() {
        return maximumPasswordAge;
    }

    public void setMaximumPasswordAge(long maximumPasswordAge) {
        this.maximumPasswordAge = maximumPasswordAge;
    }

    public int getUniquePasswordsBeforeReuse() {
        return uniquePasswordsBeforeReuse;
    }

    public void setUniquePasswordsBeforeReuse(int uniquePasswordsBeforeReuse) {
        this.uniquePasswordsBeforeReuse = uniquePasswordsBeforeReuse;
    }

    @Override
    public String getWarningText(Context context) {
        String result = super.getWarningText(context);

        // The special-character hint is added only when the quality allows symbols, meaning it is
        // not pattern, numeric or alphabetic, and a non-zero minimum is set.
        if (getPasswordQuality() != DefaultPasswordQuality.PATTERN &&
                getPasswordQuality() != DefaultPasswordQuality.NUMERIC &&
                getPasswordQuality() != DefaultPasswordQuality.ALPHABETIC) {
            if (minimumNonAlphanumericNumber != 0) {
                result += context.getString(R.string.str_password_quality_complex_chars, minimumNonAlphanumericNumber);
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;

        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else if (!super.equals(o)) {
            equal = false;
        } else {
            MdmPasswordPolicy that = (MdmPasswordPolicy) o;

            if (maximumPasswordAge != that.maximumPasswordAge) {
                equal = false;
            } else if (minimumNonAlphanumericNumber != that.minimumNonAlphanumericNumber) {
                equal = false;
            } else if (uniquePasswordsBeforeReuse != that.uniquePasswordsBeforeReuse) {
                equal = false;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();

        result = 31 * result + minimumNonAlphanumericNumber;
        // Folds the 64-bit age into an int by XORing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (maximumPasswordAge ^ (maximumPasswordAge >>> 32));
        result = 31 * result + uniquePasswordsBeforeReuse;

        return result;
    }

    @Override
    public boolean hasSpecialChars() {
        return getMinimumNonAlphanumericNumber() > 0;
    }

    @Override
    public String getPasswordFailedReason(Context context, CharSequence pwd) {
        String reason = null;

        // The MDM checks replace the base reason only for alphanumeric system quality with a
        // positive special-character minimum; any other case uses the base reason.
        if (getPasswordQuality().getSystemQuality() == PASSWORD_QUALITY_ALPHANUMERIC && hasSpecialChars()) {
            // lookingAt needs ALPHANUM to match only at the start of the password, not the whole
            // of it, and the length must also be sufficient.
            if (!(ALPHANUM.matcher(pwd).lookingAt() && isPasswordLengthSufficient(pwd))) {
                reason = context.getString(R.string.password_requires_at_least_n_alnum_characters, getPasswordMinimumLength());
            }

            // This check runs second, so when both checks fail the special-character message
            // replaces the length message; a null reason means the password passed.
            if (countSpecialChars(pwd) < getMinimumNonAlphanumericNumber()) {
                reason = context.getString(R.string.password_requires_at_least_n_special_characters, getMinimumNonAlphanumericNumber());
            }
        } else {
            reason = super.getPasswordFailedReason(context, pwd);
        }

        return reason;
    }

    @Override
    public boolean isPasswordSatisfactory(CharSequence pwd) {
        boolean isSatisfactory = super.isPasswordSatisfactory(pwd);

        if (getPasswordQuality().getSystemQuality() == PASSWORD_QUALITY_ALPHANUMERIC && hasSpecialChars()) {
            int actualSpecialChar = countSpecialChars(pwd);
            // The base result is ANDed with the count check; for example, a minimum of 2 and the
            // password "abc!" give a count of 1, so the result is false.
            isSatisfactory &= actualSpecialChar >= getMinimumNonAlphanumericNumber();
        }

        return isSatisfactory;
    }

    private static int countSpecialChars(final CharSequence pwd) {
        final Matcher m = SPECIAL_CHARS.matcher(pwd);
        int count = 0;

        while (m.find()) {
            count++;
        }

        return count;
    }
}
