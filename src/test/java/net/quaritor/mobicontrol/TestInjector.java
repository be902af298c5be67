package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.google.inject.Injector;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;

import net.quaritor.mobicontrol.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * The agent as the program starts it: Robolectric creates EnterpriseApplication (the manifest's
 * application), whose onCreate builds the injector from ModuleRegistryFactory and sends the
 * lifecycle startup messages; FreshStartPlugin makes that a new start for every test.
 */
public final class TestInjector {
    private TestInjector() {
    }

    public static ApplicationStateWrapper start() {
        create();
        try {
            return (ApplicationStateWrapper) stateField().get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The injector of the agent's start, once the startup messages have been sent. An agent that is
     * neither enrolled nor configured opens the welcome screen at its start; that screen is taken
     * off the started activities so that a test sees what its own job starts.
     */
    public static Injector create() {
        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        final Injector injector = BaseApplication.getInjector();
        final Intent first = application.peekNextStartedActivity();
        if (first != null && SplashActivity.class.getName().equals(first.getComponent().getClassName())) {
            application.getNextStartedActivity();
        }
        return injector;
    }

    /**
     * Plays the host for the agent service, which Robolectric only records as started: on the
     * agent's first start of MobiControlService the service is created, as a device creates it, and
     * each start hands the service its command. Other started services are passed over.
     *
     * @param service the service created so far, or null
     * @return the created service, or null while the agent has not started it
     */
    public static ServiceController<MobiControlService> hostService(final ServiceController<MobiControlService> service) {
        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        ServiceController<MobiControlService> hosted = service;
        Intent started;
        while ((started = application.getNextStartedService()) != null) {
            if (MobiControlService.class.getName().equals(started.getComponent().getClassName())) {
                hosted = hosted == null ? Robolectric.buildService(MobiControlService.class, started).create()
                        : hosted.withIntent(started);
                hosted.startCommand(0, 0);
            }
        }
        return hosted;
    }

    /**
     * Starts the agent again, as when its process starts anew, on the device the test has prepared
     * (signature, maker, vendor SDK) after the first start.
     */
    public static Injector restart() {
        create();
        try {
            stateField().set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().onCreate();
        return create();
    }

    /**
     * Starts the agent again on a device whose platform key signed it. This host carries the
     * Samsung SDK stand-in, which a platform-signed agent takes for a Samsung device, so the generic
     * enterprise level is chosen for the next start, as the debug screen chooses it.
     */
    public static Injector restartSignedGenericAgent() throws PackageManager.NameNotFoundException {
        final AgentConfigurationManager configuration = create().getInstance(AgentConfigurationManager.class);
        signWithPlatformKey();
        configuration.enforceMdm(new ApiConfiguration(Vendor.GENERIC, Mdm.ENTERPRISE_41, Build.VERSION.SDK_INT, true, Model.NONE));
        return restart();
    }

    /**
     * Starts the agent again on a Samsung device of the given enterprise SDK version (the vendor
     * SDK stand-in registered as "enterprise_policy") whose platform key signed the agent.
     */
    public static Injector restartOnSamsung(final String enterpriseSdkVersion) throws PackageManager.NameNotFoundException {
        final Application application = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        EnterpriseDeviceManager.setEnterpriseSdkVersion(enterpriseSdkVersion);
        shadowOf(application).setSystemService("enterprise_policy", new EnterpriseDeviceManager(application));
        signWithPlatformKey();
        return restart();
    }

    /**
     * The device's platform key signed the agent, as on a device whose maker ships it.
     */
    public static void signWithPlatformKey() throws PackageManager.NameNotFoundException {
        final Context context = RuntimeEnvironment.getApplication();
        final Signature platformKey = new Signature("c0ffee");
        for (final String packageName : Arrays.asList("android", context.getPackageName())) {
            final PackageInfo info = "android".equals(packageName) ? new PackageInfo()
                    : context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            info.packageName = packageName;
            if (info.applicationInfo == null) {
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = packageName;
                info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            }
            info.signatures = new Signature[]{platformKey};
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    private static Field stateField() throws NoSuchFieldException {
        final Field state = BaseApplication.class.getDeclaredField("state");
        state.setAccessible(true);
        return state;
    }
}
