package net.quaritor.mobicontrol.feature;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A device feature could not be read or set.
 */
public class FeatureException extends MobiControlException {
    private static final long serialVersionUID = -2305931741893174417L;

    public FeatureException(final Throwable cause) {
        super(cause);
    }
}
