/*
 * Starts a malware scan on the scanning engine, handing it the application context and a
 * ScannerListener from the injected provider. ScanManagerListener implements that listener
 * interface and acts on the results.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obdator.engine.Scanner;
import com.obdator.engine.ScannerListener;

import net.quaritor.mobicontrol.logging.Logger;

public class ScanManager {

    private final Context context;
    private final Provider<ScannerListener> listenerProvider;
    private final Logger logger;

    @Inject
    public ScanManager(final Context context, final Provider<ScannerListener> listenerProvider, final Logger logger) {
        this.context = context;
        this.listenerProvider = listenerProvider;
        this.logger = logger;
    }

    public void scan() {
        logger.debug("[ScanManager][scan] - begin");
        // The listener is fetched from the provider on each call rather than stored, so the
        // provider's binding decides whether successive scans share one instance.
        Scanner.startScan(context, listenerProvider.get());
        logger.debug("[ScanManager][scan] - end");
    }
}
