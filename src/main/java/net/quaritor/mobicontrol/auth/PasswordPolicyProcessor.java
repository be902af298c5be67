/*
 * Pushes stored password policies to the device through PasswordPolicyManager as a feature
 * processor. doApply reads the stored policy, applies it, and then sends a local
 * PASSWORD_OR_POLICY_CHANGED broadcast so receivers can recheck compliance. doWipe applies the
 * storage's default policy instead and sends no broadcast. A PasswordPolicyException from either
 * path is rethrown as a FeatureProcessorException tagged with the AUTHENTICATION feature.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public class PasswordPolicyProcessor extends BaseNotifiableFeatureProcessor {

    private final PasswordPolicyStorage settings;
    private final PasswordPolicyManager passwordPolicyManager;
    private final LocalBroadcastManager localBroadcastManager;
    private final Logger logger;

    @Inject
    PasswordPolicyProcessor(final PasswordPolicyManager passwordPolicyManager,
                            final Logger logger,
                            final PasswordPolicyStorage settings,
                            final AdminContext adminContext,
                            final LocalBroadcastManager localBroadcastManager) {

        super(adminContext);
        this.passwordPolicyManager = passwordPolicyManager;
        this.logger = logger;
        this.settings = settings;
        this.localBroadcastManager = localBroadcastManager;
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        try {
            // On wipe the default policy replaces the enforced one, and no compliance check is
            // requested.
            PasswordPolicy passwordPolicy = settings.createDefault();
            process(passwordPolicy);
        } catch (PasswordPolicyException e) {
            throw new FeatureProcessorException(AgentFeature.AUTHENTICATION, "Error wiping policy", e);
        }
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        try {
            PasswordPolicy passwordPolicy = settings.read();
            process(passwordPolicy);
            // Runs only after applyPolicy returns normally; if it throws, no broadcast is sent.
            requestPolicyComplianceCheck();
        } catch (PasswordPolicyException e) {
            throw new FeatureProcessorException(AgentFeature.AUTHENTICATION, "Error applying policy", e);
        }
    }

    private void process(final PasswordPolicy policy) throws PasswordPolicyException {
        logger.debug("[PasswordPolicyProcessor][process] - begin - policy: %s", policy);
        passwordPolicyManager.applyPolicy(policy);
        logger.debug("[PasswordPolicyProcessor][process] - end");
    }

    private void requestPolicyComplianceCheck() {
        // LocalBroadcastManager delivers only to receivers registered in this process, and the
        // added category must be present in a receiver's filter for it to match.
        final Intent checkPwd = new Intent("net.quaritor.mobicontrol.password.PASSWORD_OR_POLICY_CHANGED");
        checkPwd.addCategory("net.quaritor.mobicontrol");
        localBroadcastManager.sendBroadcast(checkPwd);
    }
}
