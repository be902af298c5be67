/*
 * Admin receiver that changes only the disable-request step of DeviceAdmin. The helper's disable
 * handling runs only while the disable-remove-agent feature reports false. The method always
 * returns null and never calls the base onDisableRequested. Every other callback is inherited
 * unchanged.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.feature.DisableRemoveAgentFeature;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Extended {@link DeviceAdmin} that only handles a disable request while agent removal
 * is not disabled.
 */
public class SamsungMdmV2DeviceAdmin extends DeviceAdmin {

    private final DisableRemoveAgentFeature disableRemoveAgentFeature;
    /**
     * Its own reference to the helper, because the parent's field is private.
     */
    private final DeviceAdminHelper adminHelper;

    @Inject
    public SamsungMdmV2DeviceAdmin(
            final AdminContext adminContext,
            final DeviceAdminHelper adminHelper,
            final Handler handler,
            final DisableRemoveAgentFeature disableRemoveAgentFeature,
            final AdminNotificationManager notificationManager) {
        // The parent constructor already checks adminContext and adminHelper; the feature is
        // checked here.
        super(adminContext, adminHelper, notificationManager, handler);

        Assert.notNull(disableRemoveAgentFeature, "disableRemoveAgentFeature can't be null");
        Assert.notNull(adminHelper, "adminHelper can't be null");

        this.disableRemoveAgentFeature = disableRemoveAgentFeature;
        this.adminHelper = adminHelper;
    }

    @Override
    public CharSequence onDisableRequested(final Context context, final Intent intent) {

        // While the feature state is true, the disable request triggers no announcement, rollback
        // or suspend messages.
        if (!disableRemoveAgentFeature.getFeatureState()) {
            adminHelper.handleAdminDisableRequested();
        }

        // Returning null gives the system no warning text to show when the user is asked to
        // confirm disabling.
        return null;
    }
}
