package net.quaritor.mobicontrol.shield.antivirus;

import com.obdator.engine.MalwareFoundItemFile;

/**
 * Provides handling for malicious files.
 */
public interface FileHandler {

    /**
     * Refreshes whitelist of files.
     */
    void refreshWhitelist();

    /**
     * Neutralizes the detected malware file.
     */
    void neutralize(MalwareFoundItemFile malwareFoundItemFile);
}
