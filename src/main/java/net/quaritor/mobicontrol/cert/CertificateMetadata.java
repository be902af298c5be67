/*
 * Holds the identifying details of an X.509 certificate: alias, serial number, subject and issuer
 * DNs, validity window and origin. It is built either from a live certificate or from individual
 * values, such as rows read back from storage. Equality and hashing depend only on the issuer's
 * common name and the serial number, so two records for the same certificate under different
 * aliases compare equal. Validity dates are copied on the way in and on the way out, and only the
 * alias can change after construction.
 */
package net.quaritor.mobicontrol.cert;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

public class CertificateMetadata {
	/**
	 * Alias is the only mutable field, and equals and hashCode ignore it, so renaming a record
	 * held in a hash-based collection does not change its hash.
	 */
	private String alias;
	private final BigInteger serialNumber;
	private final String subjectDN;
	private final String issuerDN;
	private final Date notBefore;
	private final Date notAfter;
	private final Origin origin;

	public CertificateMetadata(final String alias, final X509Certificate cert, final Origin origin) {
		// Takes the DN strings via getName and hands everything to the value constructor, which
		// normalizes the serial and copies the dates again.
		this(alias, cert.getSerialNumber(), cert.getSubjectDN().getName(), 
				cert.getIssuerDN().getName(), (Date) cert.getNotBefore().clone(), (Date) cert.getNotAfter().clone(), origin);
	}

	public CertificateMetadata(final String alias, final BigInteger serialNumber, final String subjectDN, 
			final String issuerDN, final Date notBefore, final Date notAfter, final Origin origin) {
		this.alias = alias;
		// Example: a serial whose two's-complement bytes are {0xFF} reads as -1 and is stored as
		// 255; non-negative serials are kept as given.
		this.serialNumber = (serialNumber.signum() < 0) ? new BigInteger(1, serialNumber.toByteArray()) : serialNumber; //read a negative serial number's bytes as unsigned
		this.subjectDN = subjectDN;
		this.issuerDN = issuerDN;
		this.notBefore = (Date) notBefore.clone();
		this.notAfter = (Date) notAfter.clone();
		this.origin = origin;
	}

	@SuppressWarnings({"unused","PMD.UnusedPrivateMethod","checkstyle:hiddenfield"})
	private BigInteger invert(final BigInteger serialNumber) {
		BigInteger bn = new BigInteger(serialNumber.toByteArray());
		for(int i=0;i<bn.bitCount();++i){
			bn.flipBit(i);
		}
		return bn;
	}

	/**
	 * Get the alias.
	 *
	 * @return the alias
	 */
	public String getAlias() {
		return this.alias;
	}

	/**
	 * Get the serialNumber.
	 *
	 * @return the serialNumber
	 */
	public BigInteger getSerialNumber() {
		return this.serialNumber;
	}

	/**
	 * Get the subjectDN.
	 *
	 * @return the subjectDN
	 */
	public String getSubjectDN() {
		return this.subjectDN;
	}

	/**
	 * Get the issuerDN.
	 *
	 * @return the issuerDN
	 */
	public String getIssuerDN() {
		return this.issuerDN;
	}

	/**
	 * Get the notBefore.
	 *
	 * @return a copy of notBefore
	 */
	public Date getNotBefore() {
		return (Date) this.notBefore.clone();
	}

	/**
	 * Get the notAfter.
	 *
	 * @return a copy of notAfter
	 */
	public Date getNotAfter() {
		return (Date) this.notAfter.clone();
	}

	/**
	 * Get the origin.
	 *
	 * @return the origin
	 */
	public Origin getOrigin() {
		return this.origin;
	}

	/**
	 * @param alias The alias to set.
	 */
	public void setAlias(final String alias) {
		this.alias = alias;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) { return true; }
		if ((o == null) || (getClass() != o.getClass())) { return false; }
		final CertificateMetadata that = (CertificateMetadata) o;

		// Issuers are compared by the common name CertificateHelper extracts from each DN, not by
		// the full DN string.
		final String issuerCN = CertificateHelper.getCommonName( this.issuerDN );
		final String thatIssuerCN = CertificateHelper.getCommonName( that.issuerDN );
		return (((issuerCN != null)
				? (issuerCN.equals( thatIssuerCN )) : (thatIssuerCN == null))) && ((this.serialNumber != null)
						? (this.serialNumber.equals( that.serialNumber )) : (that.serialNumber == null));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals uses, serial then issuer CN, with the
		// multiply-by-31 step, so equal objects get equal hashes.
		int result = ((this.serialNumber != null) ? this.serialNumber.hashCode() : 0);
		final String issuerCN = CertificateHelper.getCommonName( this.issuerDN );
		result = 31 * result + ((issuerCN != null) ? issuerCN.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "CertificateMetadata{" +
				"alias='" + this.alias + '\'' +
				", serialNumber=" + this.serialNumber +
				", subjectDN='" + this.subjectDN + '\'' +
				", issuerDN='" + this.issuerDN + '\'' +
				", notBefore=" + this.notBefore +
				", notAfter=" + this.notAfter +
				", origin=" + this.origin +
				'}';
	}
}
