package net.quaritor.mobicontrol.shield.antivirus;

import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.QuarantineItem;

/**
 * Provides handling for malicious applications.
 */
public interface ApplicationHandler {

    /**
     * Refreshes whitelist of applications.
     */
    void refreshWhitelist();

    /**
     * Neutralizes the detected malware application.
     */
    void neutralize(MalwareFoundItemApp malwareFoundItemApp);

    /**
     * Restores quarantined item
     */
    void restore(QuarantineItem quarantineItem);
}
