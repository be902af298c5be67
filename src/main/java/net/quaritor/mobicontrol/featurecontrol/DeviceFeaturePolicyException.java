package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A device feature policy could not be enforced; the message says why.
 */
public class DeviceFeaturePolicyException extends MobiControlException {
    private static final long serialVersionUID = 6417226460711398652L;

    public DeviceFeaturePolicyException(final String message) {
        super(message);
    }
}
