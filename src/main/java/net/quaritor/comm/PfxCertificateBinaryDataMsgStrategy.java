package net.quaritor.comm;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * A certificate with its private key in PKCS#12 form from the server (binary subtype BT_CERT_PFX), for the certificate installer.
 */
public class PfxCertificateBinaryDataMsgStrategy extends BusBinaryDataMsgStrategy {
    public static final String DESTINATION = "net.quaritor.mobicontrol.cert.PFX_RECEIVED";

    @Inject
    public PfxCertificateBinaryDataMsgStrategy(final MessageBus messageBus, final Logger logger) {
        super(messageBus, logger, DESTINATION);
    }
}
