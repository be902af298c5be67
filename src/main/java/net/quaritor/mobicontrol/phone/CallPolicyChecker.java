/*
 * Decides whether a call is allowed under a CallPolicy. Emergency numbers are always let through.
 * In black-list mode a listed number is refused, and in white-list mode an unlisted number is
 * refused. Any other mode allows the call.
 */
package net.quaritor.mobicontrol.phone;

import android.telephony.PhoneNumberUtils;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

class CallPolicyChecker {

    private final Logger logger;

    CallPolicyChecker(@NotNull final Logger logger) {
        this.logger = logger;
    }

    public boolean isCallAllowed(
            @NotNull final CallPolicy callPolicy,
            final String number,
            final boolean isIncoming
    ) {
        boolean result = true;
        // Emergency numbers skip every check and keep the initial true.
        if (!PhoneNumberUtils.isEmergencyNumber(number)) {
            logger.debug("[CallPolicyChecker][isCallAllowed] - checking number {%s} ..", number);

            if (isIncoming) {
                // Example: incoming white-list ["5551"] with caller "5552" gives the first test
                // false. The second test finds no match, so the call is refused.
                if (callPolicy.isIncomingModeBlackList() && callPolicy.containsIncomingNumber(number)) {
                    result = false;
                } else if (callPolicy.isIncomingModeWhiteList() && !callPolicy.containsIncomingNumber(number)) {
                    result = false;
                }
            } else {
                if (callPolicy.isOutgoingModeBlackList() && callPolicy.containsOutgoingNumber(number)) {
                    result = false;
                } else if (callPolicy.isOutgoingModeWhiteList() && !callPolicy.containsOutgoingNumber(number)) {
                    result = false;
                }
            }

            // Only allowed calls are logged here. Refusals are left for the caller to report.
            if (result) {
                logger.debug("[CallPolicyChecker][isCallAllowed] - number {%s} is allowed!", number);
            }
        }
        return result;
    }
}
