package net.quaritor.mobicontrol.hardware;

import android.telephony.TelephonyManager;

/**
 * The radio a phone uses, as TelephonyManager reports it.
 */
public enum PhoneType {
    NONE(TelephonyManager.PHONE_TYPE_NONE),
    GSM(TelephonyManager.PHONE_TYPE_GSM),
    CDMA(TelephonyManager.PHONE_TYPE_CDMA),
    SIP(TelephonyManager.PHONE_TYPE_SIP);

    private final int value;

    PhoneType(final int value) {
        this.value = value;
    }

    /**
     * @param value one of TelephonyManager's PHONE_TYPE values
     * @return the matching type, NONE for a value it does not know
     */
    public static PhoneType fromInteger(final int value) {
        for (PhoneType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
