package net.quaritor.mobicontrol.cert;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import net.quaritor.comm.BusBinaryDataMsgStrategy;
import net.quaritor.comm.PfxCertificateBinaryDataMsgStrategy;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.cert.PendingCertificateStore.PendingCertificate;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.ui.GenericAndroidCertInstallerActivity;

/**
 * A certificate with its private key from the server (alias, password and PKCS#12 content in the
 * payload) waits in the pending store behind an install-certificate pending action; acting on that
 * action opens the installer screen.
 */
@SubscribeTo(destinations = {PfxCertificateBinaryDataMsgStrategy.DESTINATION, Messages.Destinations.INSTALL_CERTIFICATE})
public class PendingCertificateListener implements MessageListener {
    static final String EXTRA_ALIAS = "alias";

    private final Context context;
    private final PendingCertificateStore pendingCertificateStore;
    private final PendingActionManager pendingActionManager;
    private final Logger logger;

    @Inject
    public PendingCertificateListener(final Context context, final PendingCertificateStore pendingCertificateStore,
                                      final PendingActionManager pendingActionManager, final Logger logger) {
        this.context = context;
        this.pendingCertificateStore = pendingCertificateStore;
        this.pendingActionManager = pendingActionManager;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        if (message.isSameDestination(PfxCertificateBinaryDataMsgStrategy.DESTINATION)) {
            receiveCertificate(message.getExtraData().getByteArray(BusBinaryDataMsgStrategy.EXTRA_DATA));
        } else if (message.isSameDestination(Messages.Destinations.INSTALL_CERTIFICATE)) {
            startInstaller();
        }
    }

    private void receiveCertificate(final byte[] payload) throws MessageListenerException {
        final PendingCertificate certificate;
        try {
            certificate = readCertificate(payload);
        } catch (IOException | GeneralSecurityException e) {
            throw new MessageListenerException("the server's certificate can't be read", e);
        }
        logger.info("[PendingCertificateListener][receiveCertificate] %s waits for installation", certificate);
        pendingCertificateStore.addPendingCertificate(certificate);
        pendingActionManager.add(new PendingAction(PendingActionType.INSTALL_CERTIFICATE,
                context.getString(R.string.pending_certificate_installation_label),
                context.getString(R.string.pending_certificate_installation_detail),
                Message.forDestination(Messages.Destinations.INSTALL_CERTIFICATE)));
    }

    private static PendingCertificate readCertificate(final byte[] payload) throws IOException, GeneralSecurityException {
        final SotiDataBuffer buffer = new SotiDataBuffer();
        buffer.write(payload, 0, payload.length);
        buffer.rewind();
        final String alias = buffer.readString();
        final String password = buffer.readString();
        final SotiDataBuffer content = buffer.readBuffer();
        final byte[] pkcs12 = Arrays.copyOf(content.getArray(), content.getLength());

        final char[] secret = (password == null) ? new char[0] : password.toCharArray();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(pkcs12), secret);
        final Enumeration<String> entries = keyStore.aliases();
        while (entries.hasMoreElements()) {
            final String entry = entries.nextElement();
            if (keyStore.isKeyEntry(entry)) {
                final Key privateKey = keyStore.getKey(entry, secret);
                final X509Certificate certificate = (X509Certificate) keyStore.getCertificate(entry);
                return new PendingCertificate(alias, pkcs12, password, certificate.getIssuerDN().getName(),
                        certificate.getSerialNumber(), privateKey.getEncoded(), certificate.getPublicKey().getEncoded());
            }
        }
        throw new GeneralSecurityException("the PKCS#12 content holds no private key");
    }

    private void startInstaller() {
        final List<PendingCertificate> pending = pendingCertificateStore.getPendingCertificates();
        final Intent intent = new Intent(context, GenericAndroidCertInstallerActivity.class);
        intent.putExtra(EXTRA_ALIAS, pending.isEmpty() ? null : pending.get(0).getAlias());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        logger.debug("[PendingCertificateListener][startInstaller] %d certificate(s) pending", pending.size());
        context.startActivity(intent);
    }
}
