/*
 * Guice module, with no platform restriction, that binds the notification lock service and the
 * generic lockdown notification manager as singletons. It uses the same Id string as the Jelly
 * Bean MR1 variant.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.lockdown.GenericLockdownNotificationManager;
import net.quaritor.mobicontrol.lockdown.LockdownNotificationManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.module.Id;

@Id("notfication-panel-service")
public class GenericNotificationServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(NotificationLockService.class).in(Singleton.class);
        // One GenericLockdownNotificationManager instance serves all injections of the interface.
        bind(LockdownNotificationManager.class).to(GenericLockdownNotificationManager.class).in(Singleton.class);
    }
}
