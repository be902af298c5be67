package net.quaritor.mobicontrol.cert;

import com.google.inject.Singleton;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Certificates the server sent that wait for the platform's installer, in the order they came.
 */
@Singleton
public class PendingCertificateStore {
    private final List<PendingCertificate> pendingCertificates = new CopyOnWriteArrayList<PendingCertificate>();

    public void addPendingCertificate(final PendingCertificate certificate) {
        Assert.notNull(certificate, "certificate parameter can't be null.");
        removePendingCertificate(certificate.getIssuerDn(), certificate.getSerialNumber());
        pendingCertificates.add(certificate);
    }

    public List<PendingCertificate> getPendingCertificates() {
        return new ArrayList<PendingCertificate>(pendingCertificates);
    }

    public void removePendingCertificate(final String issuerDn, final BigInteger serialNumber) {
        for (final PendingCertificate certificate : pendingCertificates) {
            if (certificate.getIssuerDn().equals(issuerDn) && certificate.getSerialNumber().equals(serialNumber)) {
                pendingCertificates.remove(certificate);
            }
        }
    }

    /**
     * The server's certificate policy is in force while it has certificates waiting to be installed.
     */
    public boolean isCertificatePolicyEnabled() {
        return !pendingCertificates.isEmpty();
    }

    public void clearPendingCertificates() {
        pendingCertificates.clear();
    }

    /**
     * A certificate as the server sent it (PKCS#12 content and its password) with the key pair and
     * the issuer and serial number read from it.
     */
    public static class PendingCertificate {
        private final String alias;
        private final byte[] certificate;
        private final String password;
        private final String issuerDn;
        private final BigInteger serialNumber;
        private final byte[] privateKey;
        private final byte[] publicKey;

        public PendingCertificate(final String alias, final byte[] certificate, final String password,
                                  final String issuerDn, final BigInteger serialNumber,
                                  final byte[] privateKey, final byte[] publicKey) {
            this.alias = alias;
            this.certificate = certificate;
            this.password = password;
            this.issuerDn = issuerDn;
            this.serialNumber = serialNumber;
            this.privateKey = privateKey;
            this.publicKey = publicKey;
        }

        public boolean hasPrivateKey() {
            return privateKey != null;
        }

        public String getAlias() {
            return alias;
        }

        public byte[] getCertificate() {
            return certificate;
        }

        public String getPassword() {
            return password;
        }

        public byte[] getPrivateKey() {
            return privateKey;
        }

        public byte[] getPublicKey() {
            return publicKey;
        }

        public String getIssuerDn() {
            return issuerDn;
        }

        public BigInteger getSerialNumber() {
            return serialNumber;
        }

        @Override
        public String toString() {
            return String.format("PendingCertificate{alias=%s, issuer=%s, serial=%s}", alias, issuerDn, serialNumber);
        }
    }
}
