package net.quaritor.mobicontrol.cert;

import java.math.BigInteger;
import java.util.List;

/**
 * Inventory of the certificates the agent installed, keyed by issuer and serial number.
 */
public interface CertificateMetadataStorage {
    void addCertificate(CertificateMetadata certificateData);

    void removeCertificate(CertificateMetadata certificateData);

    CertificateMetadata findCertificate(String issuerCN, BigInteger serialNumber);

    String findAlias(String issuerCN, BigInteger serialNumber);

    void clear();

    List<CertificateMetadata> getCertificates();
}
