package net.quaritor.mobicontrol.featurecontrol.policies;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Helpers shared by the device feature policies.
 */
public final class FeatureUtils {
    private FeatureUtils() {
    }

    public static void dumpFunctionInput(final Logger logger, final PolicyParam param, final Class<?> policyClass, final String function,
                                         final boolean enable, final boolean isEnabledPhysical) {
        logger.debug("[%s][%s] type=%s, enable=%s, physical=%s, settingsEnabled=%s, enabled=%s, neverDisabled=%s",
                policyClass.getSimpleName(), function, param.getType(), enable, isEnabledPhysical, param.isSettingsEnabled(),
                param.isEnabled(), param.isNeverDisabled());
    }

    /**
     * True when the device is already in the requested state, so only the policy's own flags need
     * recording.
     */
    public static boolean isInputFlagMatchingRequired(final boolean enable, final boolean isEnabledPhysical) {
        return enable == isEnabledPhysical;
    }
}
