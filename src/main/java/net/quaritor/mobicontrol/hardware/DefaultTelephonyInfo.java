/*
 * Reports the phone number, phone type, roaming state, carrier and mobile traffic counters. Most
 * of these query the system TelephonyManager on each call and fall back to empty or NONE values
 * when that service is absent. Signal strength is the one cached value. When a post-startup bus
 * message reaches receive, a listener is registered on the injected Handler's thread. Each signal
 * change it hears is turned into a percentage and stored in a volatile field that
 * getSignalStrength reads. setSignalStrength can also overwrite that field, so the latest writer
 * wins.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

@SubscribeTo(destinations = "net.quaritor.mobicontrol.lifecycle.post_startup")
@Permission(id = "android.permission.READ_PHONE_STATE", target = TelephonyManager.class)
public class DefaultTelephonyInfo implements TelephonyInfo, MessageListener {
    /**
     * Null when the system returned no telephony service; every method that uses it checks for
     * null first.
     */
    private final TelephonyManager telephonyManager;
    private final Handler handler;
    private final Logger logger;
    /**
     * Last computed signal percentage; volatile because it is written on the listener's thread or
     * by the receiver and read from any caller's thread; it stays 0 until the first update.
     */
    private volatile int signalStrength;

    @Inject
    public DefaultTelephonyInfo(final Context context, final Handler handler, final Logger logger) {
        this.handler = handler;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.logger = logger;

        logger.debug("[DefaultTelephonyInfo] TelephonyManager is %s", (telephonyManager == null) ? "null" : "valid");
    }

    @Override
    public String getPhoneNumber() {
        // Only a missing TelephonyManager is mapped to ""; whatever getLine1Number returns is
        // logged and passed through unchanged.
        String phoneNumber = (telephonyManager == null) ? "" : telephonyManager.getLine1Number();
        logger.debug("[DefaultTelephonyInfo] Phone Number is '%s'", phoneNumber);

        return phoneNumber;
    }

    @Override
    public PhoneType getPhoneType() {
        // Converts the platform's integer phone type through PhoneType.fromInteger, with NONE when
        // there is no service.
        return (telephonyManager == null) ? PhoneType.NONE : PhoneType.fromInteger(telephonyManager.getPhoneType());
    }

    @Override
    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * SignalStrengthReceiver calls this only with positive values; the next listener callback may
     * replace the value again.
     */
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    @Override
    public boolean isInRoaming() {
        return (telephonyManager != null) && telephonyManager.isNetworkRoaming();
    }

    @Override
    public String getCarrier() {
        return (telephonyManager == null) ? "" : telephonyManager.getNetworkOperatorName();
    }

    /**
     * These counters come straight from TrafficStats and do not depend on TelephonyManager, so
     * they still answer when the service is null.
     */
    @Override
    public long trafficStatsGetMobileRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long trafficStatsGetMobileTxBytes() {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // Registration is posted to the injected Handler so the listener is built and registered
        // on that handler's thread rather than on the bus delivery thread; each message received
        // registers another new listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (telephonyManager != null) {
                    telephonyManager.listen(new SignalStrengthListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        });
    }

    /**
     * Translates each platform signal report into a percentage and stores it directly in the outer
     * signalStrength field.
     */
    private class SignalStrengthListener extends PhoneStateListener {
        private static final int HUNDRED_PERCENT = 100;

        private static final int MAX_SIGNAL_GSM_LOW = 12;
        private static final int MAX_SIGNAL_GSM_HIGN = 98;
        private static final int MIN_SIGNAL_GSM = 3;

        private static final int MAX_SIGNAL_CDMA_DBM = -60;
        private static final int MIN_SIGNAL_CDMA_DBM = -115;
        private static final int MAX_SIGNAL_CDMA_ECIO = -80;
        private static final int MIN_SIGNAL_CDMA_ECIO = -170;

        /**
         * Check if the GSM signal strength is in admissible range.
         *
         * @param signal
         *            signal strength Value for a signal
         * @return is signal strength is in admissible range
         */
        private boolean isInAdmisibleGsmRange(final int signal) {
            return (signal >= MIN_SIGNAL_GSM) && (signal <= MAX_SIGNAL_GSM_HIGN);
        }

        /**
         * Check if the GSM signal strength is in maximum range.
         *
         * @param signal
         *            signal strength Value for a signal
         * @return is signal strength is in maximum range
         */
        private boolean isInMaxGsmRange(final int signal) {
            return (signal >= MAX_SIGNAL_GSM_LOW) && (signal <= MAX_SIGNAL_GSM_HIGN);
        }

        /**
         * Convert signal strength value to percentage.
         *
         * @param signal
         *            signal strength Value for a signal
         * @return GSM Signal Strength Percentage: 0 outside the admissible range, 100 in the maximum range,
         *         otherwise eight times the signal value
         */
        private int convertToPercentageGsm(final int signal) {
            // For example, a raw value of 5 lies in 3..98 but below 12, giving 5 × 8 = 40; 12
            // gives 100, while 2 or 99 give 0.
            int percentage = 0;
            if (isInAdmisibleGsmRange(signal)) {
                if (isInMaxGsmRange(signal)) {
                    percentage = HUNDRED_PERCENT;
                } else {
                    percentage = signal * 8;
                }
            }
            return percentage;
        }

        /**
         * Convert signal strength to percentage from two value.
         *
         * Example: signal strength -- -90 = -60 - 30 signal strength percentage = -10 = -80 + 70 signal strength percentage = 70 -60 > -80, so
         * we will return 70
         *
         * @param cdmaDbm
         *            cdma dbm
         * @param cdmaEcio
         *            cdma ecio
         * @return signal strength percentage
         */
        private int convertToPercentageCdma(final int cdmaDbm, final int cdmaEcio) {
            // The inputs arrive as absolute values, so these are distances past the reference
            // levels: dBm -70 becomes 70 - 60 = 10, and Ec/Io -50 becomes 50 - 80 = -30.
            int signalDbm = cdmaDbm + MAX_SIGNAL_CDMA_DBM;
            int signalEcio = cdmaEcio + MAX_SIGNAL_CDMA_ECIO;
            logger.debug("[%s][convertToPercentageCdma] calculate cellular signal signalDbm=%d, signalEcio=%d.",
                    getClass().getSimpleName(), signalDbm, signalEcio);
            int percentage = 0;
            if (signalDbm >= 0 && signalEcio >= 0) {
                // Keeps the smaller offset, which gives the higher percentage. For example, dBm
                // offset 30 and Ec/Io offset 20 give 100 - 20 = 80. If both offsets are negative,
                // the result is 100.
                int signal = (signalDbm >= signalEcio) ? signalEcio : signalDbm;
                percentage = HUNDRED_PERCENT - signal;
            } else if (signalDbm >= 0 && signalEcio < 0) {
                // Only the dBm offset is non-negative here, so the example above gives 100 - 10 =
                // 90.
                percentage = HUNDRED_PERCENT - signalDbm;
            } else if (signalDbm < 0 && signalEcio >= 0) {
                percentage = HUNDRED_PERCENT - signalEcio;
            } else {
                percentage = HUNDRED_PERCENT;
            }
            return percentage;
        }

        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            logger.debug("[%s][onSignalStrengthsChanged] Cellular signal was changed {%s}.", getClass().getSimpleName(), signalStrength);
            int value;
            // A GSM report uses the single GSM strength value; any other report is treated as
            // CDMA.
            if (signalStrength.isGsm()) {
                int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                logger.debug("[%s][onSignalStrengthsChanged] Cellular GSM signal was changed = %d.", getClass().getSimpleName(),
                        gsmSignalStrength);
                value = convertToPercentageGsm(gsmSignalStrength);
            } else {
                // Math.abs turns negative dBm and Ec/Io readings into positive magnitudes before
                // convertToPercentageCdma offsets them.
                int cdmaDbm = Math.abs(signalStrength.getCdmaDbm());
                int cdmaEcio = Math.abs(signalStrength.getCdmaEcio());
                logger.debug("[%s][onSignalStrengthsChanged] Cellular CDMA signal was changed, cdmaDbm=%d, cdmaEcio=%d.",
                        getClass().getSimpleName(), cdmaDbm, cdmaEcio);
                value = convertToPercentageCdma(cdmaDbm, cdmaEcio);
            }
            logger.debug("[%s][onSignalStrengthsChanged] Signal strength percentage = %d.", getClass().getSimpleName(), value);
            // Writes straight to the outer volatile field, bypassing setSignalStrength; a zero
            // result is stored too, unlike in SignalStrengthReceiver.
            DefaultTelephonyInfo.this.signalStrength = value;
        }
    }
}
