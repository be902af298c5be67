/*
 * Base for managers that enable admin through the EnterpriseDeviceManager. Subclasses implement
 * doEnableAdmin. enableAdmin wraps each of its three checked exceptions in IllegalStateException,
 * so callers see only an unchecked failure. The end log line is written only when enabling
 * succeeds.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import java.lang.reflect.InvocationTargetException;

import net.quaritor.mobicontrol.logging.Logger;

public abstract class BaseSamsungMdmDeviceAdministrationManager implements MdmDeviceAdministrationManager {
    private final ComponentName adminComponent;
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    protected BaseSamsungMdmDeviceAdministrationManager(ComponentName adminComponent, EnterpriseDeviceManager enterpriseDeviceManager, Logger logger) {
        this.adminComponent = adminComponent;
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    public void enableAdmin() {
        logger.debug("[BaseSamsungMdmDeviceAdministrationManager][enableAdmin] - begin");
        // Any of the three exceptions aborts enableAdmin; the original exception is kept as the
        // cause of the IllegalStateException.
        try {
            doEnableAdmin();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        logger.debug("[BaseSamsungMdmDeviceAdministrationManager][enableAdmin] - end");
    }

    protected ComponentName getAdminComponent() {
        return adminComponent;
    }

    protected EnterpriseDeviceManager getEnterpriseDeviceManager() {
        return enterpriseDeviceManager;
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Subclass hook doing the actual enabling with the component and manager from the getters; it
     * may throw these reflection exceptions.
     */
    protected abstract void doEnableAdmin() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;

}
