package net.quaritor.mobicontrol.admin;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * The Class AdminPendingAction. The pending action that will be shown in
 * pending actions fragment.
 */
public class DeviceAdminPendingAction extends PendingAction {

    /**
     * Instantiates a new admin pending action.
     *
     * @param context the context
     */
    public DeviceAdminPendingAction(final Context context) {
        // The DEVICE_ADMIN type ties this action to removeNotification's delete-by-type. Acting on
        // it sends "apply" to the pending DEVICEADMIN destination.
        super(PendingActionType.DEVICE_ADMIN,
                context.getString(R.string.str_pending_device_admin_policy),
                context.getString(R.string.str_pending_device_admin_policy_descr),
                Message.forDestinationAndAction(
                        "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN",
                        "apply"));
    }
}
