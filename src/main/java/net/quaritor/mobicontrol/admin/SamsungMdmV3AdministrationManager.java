/*
 * Administration manager that queries and removes the device admin through Samsung's
 * EnterpriseDeviceManager, using the admin component held by the base class. Disabling happens
 * only when the admin is reported active. The removal method is looked up by reflection on each
 * call, and any reflection failure is rethrown as an IllegalStateException that wraps the cause.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

public class SamsungMdmV3AdministrationManager extends BaseAdministrationManager {

    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    @Inject
    public SamsungMdmV3AdministrationManager(final EnterpriseDeviceManager enterpriseDeviceManager,
                                             final Context context,
                                             @Admin final ComponentName deviceAdmin,
                                             final Logger logger) {
        super(context, deviceAdmin);
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    public boolean isAdminActive() {
        // Asks the enterprise manager rather than the platform's DevicePolicyManager whether the
        // component is active.
        return enterpriseDeviceManager.isAdminActive(getDeviceAdmin());
    }

    @Override
    public void disableAdmin() {
        logger.debug("[SamsungMdmV3AdministrationManager][disableAdmin] - begin");
        // When the admin is already inactive, nothing is invoked and no exception can come from
        // reflection.
        if (isAdminActive()) {
            logger.debug("[SamsungMdmV3AdministrationManager][disableAdmin] - admin active - disabling");
            doDisableAdmin();
        }
        logger.debug("[SamsungMdmV3AdministrationManager][disableAdmin] - end");
    }

    private void doDisableAdmin() {
        try {
            // getMethod searches only public methods of the runtime class and its supertypes, with
            // a single ComponentName parameter; if none exists, the next branch applies.
            final Method method = enterpriseDeviceManager.getClass().getMethod("removeActiveAdmin", ComponentName.class);
            method.invoke(enterpriseDeviceManager, getDeviceAdmin());
        } catch (final NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (final InvocationTargetException e) {
            // This wraps an exception thrown by removeActiveAdmin itself, not a lookup failure.
            throw new IllegalStateException(e);
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
