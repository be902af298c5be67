/*
 * Overrides the inherited serial number to combine the device IMEI with the serial number read
 * from the injected DeviceInventory, placing the IMEI in the slot that matches the phone type.
 * Everything else comes from DefaultHardwareInfo.
 */
package net.quaritor.mobicontrol.hardware;

import android.app.enterprise.DeviceInventory;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class SamsungMdm2xHardwareInfo extends DefaultHardwareInfo {
    private final DeviceInventory deviceInventory;

    /**
     * Filler written into any slot of the combined serial that has no value.
     */
    private final String UNAVAILABLE = "Unavailable";

    /**
     * Creates a new instance of SamsungMdm2xHardwareInfo
     *
     * @param context        Context.
     * @param settingsStorage The storage of settings for this application
     * @param logger         Logger.
     */
    @Inject
    public SamsungMdm2xHardwareInfo(@NotNull final Context context,
                                    @NotNull final SettingsStorage settingsStorage,
                                    @NotNull final Logger logger,
                                    @NotNull final DeviceInventory deviceInventory) {
        super(context, settingsStorage, logger);
        this.deviceInventory = deviceInventory;
    }

    @Override
    public String getSerialNumber() {
        String imei = getImei();
        String samsungSN = StringUtils.fixNull(deviceInventory.getSerialNumber());

        // A blank or whitespace-only value becomes the filler, so none of the three slots is ever
        // empty.
        imei = imei.trim().length() == 0 ? UNAVAILABLE : imei;
        samsungSN = samsungSN.trim().length() == 0 ? UNAVAILABLE : samsungSN;

        // Format: IMEI1/IMEI2/Samsung SerialNumber
        // For GSM - IMEI/Unavailable/Serial, for CDMA - Unavailable/IMEI/Serial, otherwise IMEI/IMEI/Serial
        String serialNumber;
        // getPhoneType here is the inherited integer form, compared against the TelephonyManager
        // constants.
        switch (getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                // For example, a GSM device with IMEI 3561 and Samsung serial R58 yields
                // 3561/Unavailable/R58.
                serialNumber = String.format("%s/%s/%s", imei, UNAVAILABLE, samsungSN);
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                serialNumber = String.format("%s/%s/%s", UNAVAILABLE, imei, samsungSN);
                break;
            default:
                serialNumber = String.format("%s/%s/%s", imei, imei, samsungSN);
        }

        return serialNumber;
    }

}
