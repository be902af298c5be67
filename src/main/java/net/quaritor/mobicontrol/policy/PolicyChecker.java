package net.quaritor.mobicontrol.policy;

import android.content.Context;

/**
 * Checks one policy the user has to act on. While the policy is not accepted the checker adds its
 * pending action, at the times its scheduler gives.
 */
public interface PolicyChecker {
    String getAction();

    boolean isPolicyAccepted();

    PolicyScheduler getScheduler();

    void addPendingAction(Context context);
}
