package net.quaritor.mobicontrol.aop;

/**
 * Reports the Exchange settings (keys of the Exchange section) that the device's Exchange
 * account setup does not support.
 */
public class ExchangeUnsupportedFeatureReport extends UnsupportedFeatureReport {
    private static final String SECTION = "Exchange";

    public ExchangeUnsupportedFeatureReport() {
        super(SECTION, "Exchange setting %s is not supported on this device");
    }
}
