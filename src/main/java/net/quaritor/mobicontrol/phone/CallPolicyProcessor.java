/*
 * Feature processor that pushes the stored call policy into CallPolicyManager on apply, and resets
 * it to an empty policy on wipe. On devices without telephony it applies nothing. Apply fails only
 * when the stored policy actually lists numbers, so an empty policy passes quietly on such
 * devices.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

public class CallPolicyProcessor extends BaseNotifiableFeatureProcessor {
    private final CallPolicyManager callPolicyManager;
    private final CallPolicyStorage policyStorage;

    @Inject
    public CallPolicyProcessor(
            @NotNull final CallPolicyManager callPolicyManager,
            @NotNull final CallPolicyStorage policyStorage,
            @NotNull final AdminContext adminContext
    ) {
        super(adminContext);
        this.callPolicyManager = callPolicyManager;
        this.policyStorage = policyStorage;
    }

    @Override
    public void doApply() throws FeatureProcessorException {
        final CallPolicy callPolicy = policyStorage.getPolicy();
        // When telephony is supported, the stored policy is always installed, even an empty one,
        // which turns filtering off.
        if (callPolicyManager.isTelephonySupported()) {
            callPolicyManager.updatePolicy(callPolicy);
        } else if (isPolicyValid(callPolicy)) {
            // The cast to Throwable picks the exception constructor that takes a cause. Here the
            // cause is null.
            throw new FeatureProcessorException(AgentFeature.APPLY_CMD_CALL_POLICY,
                    callPolicyManager.getContext().getString(R.string.str_call_policy_feature_not_supported),
                    (Throwable) null);
        }
    }

    @Override
    public void doWipe() throws FeatureProcessorException {
        if (callPolicyManager.isTelephonySupported()) {
            // Installing an empty policy empties both lists, so both directions stop filtering.
            callPolicyManager.updatePolicy(CallPolicy.empty());
        }
    }

    private boolean isPolicyValid(final CallPolicy callPolicy) {
        return !callPolicy.isOutgoingNumberEmpty() || !callPolicy.isIncomingNumberEmpty();
    }
}
