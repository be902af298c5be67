package net.quaritor.mobicontrol.cert;

/**
 * Keeps the raw content and the password of an inventoried certificate.
 */
public interface CertificateDataStorage {
    void storeData(CertificateMetadata metadata, byte[] certificate, String password);

    byte[] getData(CertificateMetadata metadata);

    String getPassword(CertificateMetadata metadata);
}
