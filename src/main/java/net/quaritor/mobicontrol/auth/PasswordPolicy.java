/*
 * Holds one device password policy (wipe threshold, lock timeout, minimum length and a
 * PasswordQuality) and tests candidate passwords against it. The quality's system value selects a
 * branch in isPasswordSatisfactory, and the matching branch in getPasswordFailedReason runs the
 * same regex and length tests to produce a localized message. Most branches defer to
 * isPasswordLengthSufficient, but the unspecified/something branches use a fixed minimum of 4
 * instead. getWarningText describes the policy to the user from the same fields, and equals and
 * hashCode compare the three numeric fields plus the quality.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

public class PasswordPolicy {
    /**
     * Fixed minimum used only by the unspecified/something branches, regardless of
     * passwordMinimumLength.
     */
    private static final int DEFAULT_MIN_PASSWORD = 4;

    public static final long FROM_MINUTES_TO_MILLISECONDS = 60000L;

    /**
     * Lowest value setMaximumFailedPasswordsForWipe accepts; anything below it throws.
     */
    public static final int LOCK_NONE = -1;

    /**
     * Timeout returned for a settings value of zero or less, including NaN, since both comparisons
     * in settingsToSystemMaximumTimeToLock are false for NaN.
     */
    public static final long LOCK_NONE_TIMEOUT = 0;

    private int maximumFailedPasswordsForWipe;

    private long maximumTimeToLock;
    private int passwordMinimumLength;
    private PasswordQuality passwordQuality;

    /**
     * Used with lookingAt: the lookaheads scan the whole string and require at least one non-word
     * character and at least one ASCII letter or digit, so "abc!" passes and "!!!" or "abc" fail.
     */
    protected static final Pattern COMPLEX = Pattern.compile("(?=.*\\W+)(?=.*[a-zA-Z\\d]).*$");
    /**
     * The lookaheads require at least one digit and one ASCII letter anywhere in the string, so
     * "a1" passes and "abcdef" fails; the empty remainder lets lookingAt succeed once both hold.
     */
    protected static final Pattern ALPHANUM = Pattern.compile("(?=.*\\d)(?=.*[a-zA-Z])");
    /**
     * Used with matches, so it rejects only strings that are digits throughout; "1234" is rejected
     * for alphabetic quality, while "123a" and the empty string pass this test.
     */
    protected static final Pattern NUMERIC = Pattern.compile("\\d+");

    /**
     * The numeric fields start at 0, which isPasswordLengthSufficient treats as no length
     * requirement.
     */
    public PasswordPolicy(@NotNull PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    /**
     * Converts minutes to milliseconds and truncates toward zero, e.g. 2.5 becomes 150000; zero or
     * a negative value yields 0.
     */
    public static long settingsToSystemMaximumTimeToLock(float settingsMaximumTimeToLock) {
        long systemMaximumTimeToLock = LOCK_NONE_TIMEOUT;
        if (settingsMaximumTimeToLock == LOCK_NONE_TIMEOUT) {
            systemMaximumTimeToLock = LOCK_NONE_TIMEOUT;
        } else if (settingsMaximumTimeToLock > LOCK_NONE_TIMEOUT) {
            systemMaximumTimeToLock = (long) (settingsMaximumTimeToLock * FROM_MINUTES_TO_MILLISECONDS);
        }
        return systemMaximumTimeToLock;
    }

    public int getMaximumFailedPasswordsForWipe() {
        return maximumFailedPasswordsForWipe;
    }

    public void setMaximumFailedPasswordsForWipe(int maximumFailedPasswordsForWipe) {
        // Both -1 and 0 are accepted; only values below -1 throw, despite the message text.
        if (maximumFailedPasswordsForWipe < LOCK_NONE) {
            throw new IllegalArgumentException("maximumFailedPasswordsForWipe should be positive value.");
        } else {
            this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
        }
    }

    public long getMaximumTimeToLock() {
        return maximumTimeToLock;
    }

    public void setMaximumTimeToLock(long maximumTimeToLock) {
        this.maximumTimeToLock = maximumTimeToLock;
    }

    public int getPasswordMinimumLength() {
        return passwordMinimumLength;
    }

    public void setPasswordMinimumLength(int passwordMinimumLength) {
        this.passwordMinimumLength = passwordMinimumLength;
    }

    public PasswordQuality getPasswordQuality() {
        return passwordQuality;
    }

    public void setPasswordQuality(@NotNull PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    /**
     * A PATTERN quality, matched by reference, omits the length sentence and uses the quality's
     * display text alone; any other quality gets the length sentence followed by a formatted type
     * sentence.
     */
    public String getWarningText(Context ctx) {
        String sPolicy;

        if (getPasswordQuality() == DefaultPasswordQuality.PATTERN) {
            sPolicy = "";
        } else {
            sPolicy = ctx.getString(R.string.str_passwordpolicydialog_content_length, getPasswordMinimumLength());
        }

        final String passwordQualityText = getPasswordQuality().toDisplayString(ctx);
        sPolicy += getPasswordQuality() == DefaultPasswordQuality.PATTERN ? passwordQualityText
                : ctx.getString(R.string.str_passwordpolicydialog_content_type, passwordQualityText);

        return sPolicy;
    }

    public boolean hasSpecialChars() {
        return false;
    }

    /**
     * An unrecognized system quality falls to the default branch and is accepted. Example: with a
     * minimum length of 6 and alphanumeric quality, "abc123" passes, while "abcdef" fails the
     * ALPHANUM test.
     */
    public boolean isPasswordSatisfactory(final CharSequence password) {
        boolean res = true;
        final int pwQuality = getPasswordQuality().getSystemQuality();
        switch (pwQuality) {
            case PasswordQualityManager.PASSWORD_QUALITY_COMPLEX:
                    res = (COMPLEX.matcher(password).lookingAt() && isPasswordLengthSufficient(password));
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                    res = (ALPHANUM.matcher(password).lookingAt() && isPasswordLengthSufficient(password));
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                    res = !NUMERIC.matcher(password).matches() && isPasswordLengthSufficient(password);
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                    // Numeric quality checks length only; the characters themselves are not
                    // inspected.
                    res = isPasswordLengthSufficient(password);
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                    // An empty password is accepted here; otherwise it needs at least 4
                    // characters, so "abc" fails.
                    res = password.length() == 0 || password.length() >= DEFAULT_MIN_PASSWORD;
                    break;
            default:
                    break;
        }
        return res;
    }

    /**
     * Returns null when no rule fails or the quality is unrecognized. The minimum-length messages
     * are formatted with passwordMinimumLength, and the quality is read from the field rather than
     * through the getter.
     */
    public String getPasswordFailedReason(Context ctx, final CharSequence password) {
        String result = null;
        final int pwQuality = passwordQuality.getSystemQuality();
        boolean res;
        switch (pwQuality) {
            case PasswordQualityManager.PASSWORD_QUALITY_COMPLEX:
                    res = (COMPLEX.matcher(password).lookingAt() && isPasswordLengthSufficient(password));
                    if (!res) {
                        result = ctx.getString(R.string.password_requires_at_least_n_chars_and_be_complex, passwordMinimumLength);
                    }
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                    res = (ALPHANUM.matcher(password).lookingAt() && isPasswordLengthSufficient(password));
                    if (!res) {
                        result = ctx.getString(R.string.password_requires_at_least_n_alnum_characters, passwordMinimumLength);
                    }
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                    res = !NUMERIC.matcher(password).matches() && isPasswordLengthSufficient(password);
                    if (!res) {
                        result = ctx.getString(R.string.password_requires_at_least_n_characters, passwordMinimumLength);
                    }
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                    if (!isPasswordLengthSufficient(password)) {
                        result = ctx.getString(R.string.password_requires_at_least_n_numbers, passwordMinimumLength);
                    }
                    break;
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                    // TextUtils.isEmpty treats both null and "" as empty, so either one yields the
                    // cannot-be-empty message.
                    if (TextUtils.isEmpty(password)) {
                        result = ctx.getString(R.string.password_cannot_be_empty);
                    } else if (password.length() < DEFAULT_MIN_PASSWORD) {
                        // Too-short messages in this branch quote the fixed minimum of 4, not
                        // passwordMinimumLength.
                        result = ctx.getString(R.string.password_requires_at_least_n_symbols, DEFAULT_MIN_PASSWORD);
                    }
                    break;
            default:
                    break;
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PasswordPolicy");
        sb.append("{maximumFailedPasswordsForWipe=").append(maximumFailedPasswordsForWipe);
        sb.append(", maximumTimeToLock=").append(maximumTimeToLock);
        sb.append(", passwordMinimumLength=").append(passwordMinimumLength);
        sb.append(", passwordQuality=").append(passwordQuality);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        int result = maximumFailedPasswordsForWipe;
        // Folds the 64-bit timeout into an int by XOR-ing its high and low halves, then combines
        // the fields with the usual multiplier of 31.
        result = 31 * result + (int) (maximumTimeToLock ^ (maximumTimeToLock >>> 32));
        result = 31 * result + passwordMinimumLength;
        result = 31 * result + (getPasswordQuality() != null ? getPasswordQuality().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
    	boolean result = false;

        if (this == o) {
        	result = true;
        } else  if(o instanceof PasswordPolicy) {
        	PasswordPolicy that = (PasswordPolicy) o;
	        if (maximumFailedPasswordsForWipe != that.maximumFailedPasswordsForWipe) {
	            return false;
	        }
	        if (maximumTimeToLock != that.maximumTimeToLock) {
	            return false;
	        }
	        if (passwordMinimumLength != that.passwordMinimumLength) {
	            return false;
	        }
	        // A DefaultPasswordQuality is compared by identity, an AlphanumericPasswordQuality
	        // with equals, and any other quality type counts as equal once the numeric fields
	        // match.
	        if (getPasswordQuality() instanceof DefaultPasswordQuality && getPasswordQuality() != that.getPasswordQuality()) {
	            return false;
	        }
	        if (getPasswordQuality() instanceof AlphanumericPasswordQuality) {
	        	result = getPasswordQuality().equals(that.getPasswordQuality());	
	        } else {
	        	result = true;
	        }
        }
        
        return result;
    }

    /**
     * A minimum of zero or less means no length requirement. Otherwise the length must reach the
     * minimum: with 6, "abcde" fails and "abcdef" passes.
     */
    protected boolean isPasswordLengthSufficient(final CharSequence password) {
        return (passwordMinimumLength <= 0) || (passwordMinimumLength <= password.length());
    }
}
