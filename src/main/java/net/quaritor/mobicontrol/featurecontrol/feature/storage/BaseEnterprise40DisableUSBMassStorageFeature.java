/*
 * Extends the 2.2-level USB mass storage restriction with checks and switches that use the
 * platform UsbManager. USB sharing counts as active when the parent reports it or when the mass
 * storage, MTP or PTP function is enabled. Turning sharing off moves the USB function to accessory
 * mode, and turning it on selects mass storage, in both cases after the parent's own handling.
 * After each state change, the feature registers for USB state and attach broadcasts while the
 * restriction is active.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

@Permissions({
        @Permission(id = "android.permission.WRITE_SECURE_SETTINGS", target = Settings.Secure.class),
        @Permission(id = "android.permission.MANAGE_USB", target = UsbManager.class)
})
public abstract class BaseEnterprise40DisableUSBMassStorageFeature extends BaseEnterprise22DisableUSBMassStorageFeature {

    // Obtained once from the context in the constructor and used by the USB share check and
    // switch.
    private final UsbManager usbManager;

    /**
     * Instantiates a new base enterprise feature.
     *
     * @param context         the context
     * @param settingsStorage the settings storage
     * @param featureKeyName  the feature key name
     * @param sdCardManager   the sd card manager
     * @param toaster         the feature toaster
     * @param logger          the logger
     */
    @Inject
    public BaseEnterprise40DisableUSBMassStorageFeature(final Context context, final SettingsStorage settingsStorage, final String featureKeyName,
                                                        final SdCardManager sdCardManager, final FeatureToaster toaster, final Logger logger) {
        // The parent constructor runs before these checks, so it receives the arguments before
        // they are validated here.
        super(context, settingsStorage, featureKeyName, sdCardManager, toaster, logger);

        Assert.notNull(sdCardManager, "sdCardManager parameter can't be null.");
        Assert.notNull(context, "context parameter can't be null.");
        // A null result means the USB system service is unavailable, and the assertion below then
        // fails construction.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Assert.notNull(usbManager, "usbManager parameter can't be null.");

    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws FeatureException {
        super.setFeatureState(expectedState);
        // Reads the state after the parent applied it, so the receivers are only registered when
        // the restriction ended up active.
        if (getFeatureState()) {
            // Listens for USB connection state changes and for attached devices or accessories, so
            // the restriction can respond when the USB setup changes.
            registerContextReceiver(UsbManager.ACTION_USB_STATE);
            registerContextReceiver(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            registerContextReceiver(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        }

    }

    @Override
    protected boolean isUsbShareActive() {
        // Short-circuits in order: if the parent already reports sharing, the UsbManager functions
        // are not queried.
        return super.isUsbShareActive() ||
                usbManager.isFunctionEnabled("mass_storage") ||
                usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_MTP) ||
                usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_PTP);
    }

    @Override
    protected void setEnabledUsbShare(final boolean enabled) {
        // The parent's share handling runs first and the USB function switch comes after it.
        super.setEnabledUsbShare(enabled);
        if(!enabled) {
            // When sharing is turned off, the accessory function replaces the current one. This
            // moves the port away from mass storage, MTP and PTP, the three functions checked
            // above.
            usbManager.setCurrentFunction(UsbManager.USB_FUNCTION_ACCESSORY, true);
        } else {
            usbManager.setCurrentFunction("mass_storage",true);
        }
    }

}
