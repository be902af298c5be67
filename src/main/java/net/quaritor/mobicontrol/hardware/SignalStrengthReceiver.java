package net.quaritor.mobicontrol.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Reads cellular signal extras from a broadcast and updates the shared DefaultTelephonyInfo
 * percentage only from LTE or TD-SCDMA levels. A broadcast without isGsm set to true leaves that
 * value unchanged.
 */
public class SignalStrengthReceiver extends BroadcastReceiver {

    /* Cellular Signal Strength extras */
	private static final String FIELD_IS_GSM = "isGsm"; // boolean, true if signal is GSM
	private static final String FIELD_GSM_SIGNAL_STRENGTH = "GsmSignalStrength"; // int, GSM signal strength
	private static final String FIELD_GSM_BIT_ERROR_RATE = "GsmBitErrorRate"; // int, GSM bit error rate
	private static final String FIELD_GSM_SIGNAL_BAR = "GsmSignalBar"; // int, GSM signal bar
	private static final String FIELD_CDMA_DBM = "CdmaDbm"; // CDMA RSSI in dBm
	private static final String FIELD_CDMA_ECIO = "CdmaEcio"; // CDMA Ec/Io
	private static final String FIELD_EVDO_SNR = "EvdoSnr"; // EVDO Signal Noise Ratio
	private static final String FIELD_EVDO_ECIO = "EvdoEcio"; // EVDO Ec/Io

	private static final String FIELD_LTE_SIGNAL_STRENGTH = "LteSignalStrength"; // LTE total signal level
	private static final String FIELD_LTE_RSRP = "LteRsrp"; // LTE Reference Signal Received Power
	private static final String FIELD_LTE_RSRQ = "LteRsrq"; // LTE Reference Signal Received Quality
	private static final String FIELD_LTE_RSSNR = "LteRssnr"; // LTE reference signal signal-to-noise ratio
	private static final String FIELD_LTE_CQI = "LteCqi"; // LTE channel quality indication

	private static final String FIELD_TD_SCDMA = "TdScdma"; // TD-SCDMA signal level

	/* Thresholds to translate signal strength between ranges. */
	private static final int HUNDRED_PERCENT = 100;
	/**
	 * LTE level scale: 0..63 is accepted, 12..63 counts as full strength, and below 12 the value
	 * is multiplied by 8. So 5 gives 40, 11 gives 88, 64 gives 0.
	 */
	private static final int MAX_SIGNAL_LTE_LOW = 12;
	private static final int MAX_SIGNAL_LTE_HIGN = 63;
	private static final int MIN_SIGNAL_LTE = 0;

	/**
	 * TD-SCDMA uses the same scale as LTE: 7 gives 56, 12..63 gives 100, and anything above 63
	 * gives 0.
	 */
	private static final int MAX_SIGNAL_TDSCDMA_LOW = 12;
	private static final int MAX_SIGNAL_TDSCDMA_HIGN = 63;
	private static final int MIN_SIGNAL_TDSCDMA = 0;

	@Inject
	private Logger logger;
    @Inject
    private DefaultTelephonyInfo telephonyInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system creates broadcast receivers itself rather than through the injector, so the
        // fields are filled on the first onReceive.
        if(logger == null | telephonyInfo == null) {
            BaseApplication.getInjector().injectMembers(this);
        }

        Bundle bundle = intent.getExtras();
        boolean isGsm = false;
        if (bundle.containsKey(FIELD_IS_GSM)) {
            isGsm = bundle.getBoolean(FIELD_IS_GSM);
        }
        logger.debug("[SignalStrengthReceiver][onReceive] isGsm = %s", String.valueOf(isGsm));

        int value = 0;
        if (isGsm) {
            // LTE takes precedence. TD-SCDMA is read only when LTE is absent or converted to 0.
            if (value == 0 && bundle.containsKey(FIELD_LTE_SIGNAL_STRENGTH)) {
                int lteSignalStrength = bundle.getInt(FIELD_LTE_SIGNAL_STRENGTH);
                logger.debug("[SignalStrengthReceiver][onReceive] lteSignalStrength = %d", lteSignalStrength);
	            // The magnitude is used, so -20 is treated like 20 and maps to 100.
	            value = convertToPercentageLte(Math.abs(lteSignalStrength));
            }
            if (value == 0 && bundle.containsKey(FIELD_TD_SCDMA)) {
                int tdScdma = bundle.getInt(FIELD_TD_SCDMA);
                logger.debug("[SignalStrengthReceiver][onReceive] tdScdma = %d", tdScdma);
	            value = convertToPercentageTDSCdma(Math.abs(tdScdma));
            }
        }

        logger.debug("[SignalStrengthReceiver][onReceive] Signal strength percentage = %d", value);
        // Here 0 means no usable reading, so the listener's last value is kept rather than
        // cleared.
        if (value > 0) {
            telephonyInfo.setSignalStrength(value);
        }
    }

	/**
	 * Convert LTE signal strength value to percentage.
	 *
	 * @param signal
	 *            signal strength Value for a signal
	 * @return LTE Signal Strength Percentage
	 */
	private int convertToPercentageLte(final int signal) {
		int percentage = 0;
		if (isInAdmisibleLteRange(signal)) {
			if (isInMaxLteRange(signal)) {
				percentage = HUNDRED_PERCENT;
			} else {
				percentage = signal * 8;
			}
		}
		return percentage;
	}

	/**
	 * Check if the LTE signal strength is in admissible range.
	 *
	 * @param signal
	 *            signal strength Value for a signal
	 * @return is signal strength is in admissible range
	 */
	private boolean isInAdmisibleLteRange(final int signal) {
		return signal >= MIN_SIGNAL_LTE && signal <= MAX_SIGNAL_LTE_HIGN;
	}

	/**
	 * Check if the LTE signal strength is in maximum range.
	 *
	 * @param signal
	 *            signal strength Value for a signal
	 * @return is signal strength is in maximum range
	 */
	private boolean isInMaxLteRange(final int signal) {
		return signal >= MAX_SIGNAL_LTE_LOW && signal <= MAX_SIGNAL_LTE_HIGN;
	}

	/**
	 * Convert TDSCDMA signal strength value to percentage.
	 *
	 * @param signal
	 *            signal strength Value for a signal
	 * @return TDSCDMA Signal Strength Percentage
	 */
	private int convertToPercentageTDSCdma(final int signal) {
		int percentage = 0;
		if (isInAdmisibleTDSCdmaRange(signal)) {
			if (isInMaxTDSCdmaRange(signal)) {
				percentage = HUNDRED_PERCENT;
			} else {
				percentage = signal * 8;
			}
		}
		return percentage;
	}

	/**
	 * Check if the TDSCDMA signal strength is in admissible range.
	 *
	 * @param signal
	 *            signal strength Value for a signal
	 * @return is signal strength is in admissible range
	 */
	private boolean isInAdmisibleTDSCdmaRange(final int signal) {
		return signal >= MIN_SIGNAL_TDSCDMA && signal <= MAX_SIGNAL_TDSCDMA_HIGN;
	}

	/**
	 * Check if the TDSCDMA signal strength is in maximum range.
	 *
	 * @param signal
	 *            signal strength Value for a signal
	 * @return is signal strength is in maximum range
	 */
	private boolean isInMaxTDSCdmaRange(final int signal) {
		return signal >= MAX_SIGNAL_TDSCDMA_LOW && signal <= MAX_SIGNAL_TDSCDMA_HIGN;
	}

}
