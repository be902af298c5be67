/*
 * Specializes V2 launch control for YouTube, the stock browser and the market, which has two
 * package names. These map onto dedicated enable and disable calls of the platform
 * android.app.enterprise.ApplicationPolicy rather than the per-package facade calls. Disabling
 * blocks the calling thread with 3-second pauses, while enabling has none. Every other package
 * falls through to the V2 logic, including its Settings handling.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.android.mdm.facade.EnterpriseDeviceManagerV2;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.logging.Logger;

public class MdmV3ApplicationManagerI717 extends MdmV2ApplicationManager {


    private static final String PACKAGE_YOUTUBE = "com.google.android.youtube";
    private static final String PACKAGE_BROWSER = "com.android.browser";
    /**
     * Either market package name toggles the same market-wide switch, so disabling one also
     * disables the other.
     */
    private static final Set<String> PACKAGES_MARKET = new HashSet<String>(
            Arrays.asList("com.android.vending", "com.google.android.finsky"));

    /**
     * The platform policy, separate from the facade policy held by the parent classes, and used
     * only for the three dedicated switches.
     */
    private final ApplicationPolicy applicationPolicy;

    @Inject
    public MdmV3ApplicationManagerI717(Context context,
                                       EnterpriseDeviceManagerV2 enterpriseDeviceManagerV2,
                                       ApplicationInfoHelper applicationInfoHelper, Logger logger,
                                       RestrictionPolicy restrictionPolicy,
                                       EnterpriseDeviceManager enterpriseDeviceManager) {
        super(context, enterpriseDeviceManagerV2, applicationInfoHelper, restrictionPolicy,
                logger);
        applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();
    }

    @Override
    public void disableApplicationLaunch(final String packageName) {

        // Each dedicated disable is wrapped in two pauses, blocking about 6 seconds in all. Other
        // packages get a single 3-second pause before the parent call.
        if (PACKAGE_YOUTUBE.equals(packageName)) {
            sleep();
            applicationPolicy.disableYouTube();
            sleep();
        } else if (PACKAGE_BROWSER.equals(packageName)) {
            sleep();
            applicationPolicy.disableAndroidBrowser();
            sleep();
        } else if (PACKAGES_MARKET.contains(packageName)) {
            sleep();
            applicationPolicy.disableAndroidMarket();
            sleep();
        } else {
            sleep();
            super.disableApplicationLaunch(packageName);
        }
    }

    /**
     * Blocks the calling thread for 3000 ms, so these methods should not run on a thread that must
     * stay responsive.
     */
    private void sleep() {
        try {
            // An interrupt ends the pause early. The exception is printed, and the thread's
            // interrupt status is restored.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

    }

    @Override
    public void enableApplicationLaunch(String packageName) {
        // Enabling uses the matching dedicated calls with no pauses, and other names go to the V2
        // logic.
        if (PACKAGE_YOUTUBE.equals(packageName)) {
            applicationPolicy.enableYouTube();
        } else if (PACKAGE_BROWSER.equals(packageName)) {
            applicationPolicy.enableAndroidBrowser();
        } else if (PACKAGES_MARKET.contains(packageName)) {
            applicationPolicy.enableAndroidMarket();
        } else {
            super.enableApplicationLaunch(packageName);
        }
    }
}
