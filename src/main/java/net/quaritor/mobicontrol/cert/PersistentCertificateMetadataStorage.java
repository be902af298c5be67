/*
 * Stores certificate metadata, and optionally a certificate's bytes and password, as rows of the
 * certificate_inventory table reached through DatabaseHelper. addCertificate writes the rows.
 * Removal, storeData, getData and getPassword find a row by its exact issuer DN and decimal serial
 * string through SELECTOR. storeData only updates, so addCertificate must run first for the same
 * metadata or nothing is saved. findCertificate instead searches by serial and settles ties by
 * issuer common name, and every query closes its cursor in a finally block.
 */
package net.quaritor.mobicontrol.cert;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

@Singleton
public class PersistentCertificateMetadataStorage implements CertificateMetadataStorage, CertificateDataStorage {

	/**
	 * Column names of the certificate_inventory table; the projections, SELECTOR and the
	 * ContentValues built below all use these constants.
	 */
	@VisibleForTesting
	final static class Table {
		
		@VisibleForTesting
		final static String NAME = "certificate_inventory";

		@VisibleForTesting
		final static String FIELD_ALIAS = "alias";

		@VisibleForTesting
		final static String FIELD_SUBJECT = "subject";

		@VisibleForTesting
		final static String FIELD_ISSUER = "issuer";

		@VisibleForTesting
		final static String FIELD_SERIAL = "serial";

		@VisibleForTesting
		final static String FIELD_NOT_BEFORE = "not_before";

		@VisibleForTesting
		final static String FIELD_NOT_AFTER = "not_after";

		@VisibleForTesting
		final static String FIELD_ORIGIN = "origin";

		@VisibleForTesting
		final static String FIELD_CONTENT = "content";

		@VisibleForTesting
		final static String FIELD_PASS = "pass";
	}

	/**
	 * Lists the columns needed to rebuild a CertificateMetadata and leaves out content and pass.
	 * fromCursor looks columns up by name, so their order here does not matter.
	 */
	@VisibleForTesting
	final static String[] METADATA_PERSPECTIVE = new String[] { 
		Table.FIELD_ALIAS, 
		Table.FIELD_SUBJECT,
		Table.FIELD_ISSUER, 
		Table.FIELD_NOT_AFTER,
		Table.FIELD_NOT_BEFORE, 
		Table.FIELD_SERIAL, 
		Table.FIELD_ORIGIN 
	};

	private static final String[] DATA_PERSPECTIVE = new String[] {
		Table.FIELD_CONTENT
	};

	private static final String[] PASSWORD_PERSPECTIVE = new String[] {
		Table.FIELD_PASS
	};

	/**
	 * Has two placeholders, issuer DN then serial, which getCertificateKey fills in that order.
	 */
	@VisibleForTesting
	static final String SELECTOR = Table.FIELD_ISSUER + " = ?" + " AND " + Table.FIELD_SERIAL + " = ?";

	private final DatabaseHelper databaseHelper;

	@Inject
	public PersistentCertificateMetadataStorage(final DatabaseHelper databaseHelper) {
		Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");

		this.databaseHelper = databaseHelper;
	}

	@Override
	public void addCertificate(final CertificateMetadata certificateData) {
		final ContentValues cv = certificateToContentValues(certificateData);
		// replace inserts the row. If it conflicts with an existing row under the table's
		// constraints, that row is deleted first, so any content and pass saved for it are not
		// carried over.
		databaseHelper.getDatabase().replace(Table.NAME, null, cv);
	}

	@VisibleForTesting
	static ContentValues certificateToContentValues(final CertificateMetadata certificateData) {
		final ContentValues cv = new ContentValues();
		cv.put(Table.FIELD_ALIAS, certificateData.getAlias());
		cv.put(Table.FIELD_SUBJECT, certificateData.getSubjectDN());
		cv.put(Table.FIELD_ISSUER, certificateData.getIssuerDN());
		// The serial is saved as its decimal string (255 becomes "255"), which keeps serials wider
		// than 64 bits intact and matches the text the lookups use. Dates go in as epoch
		// milliseconds.
		cv.put(Table.FIELD_SERIAL, certificateData.getSerialNumber().toString());
		cv.put(Table.FIELD_NOT_BEFORE, certificateData.getNotBefore().getTime());
		cv.put(Table.FIELD_NOT_AFTER, certificateData.getNotAfter().getTime());
		cv.put(Table.FIELD_ORIGIN, certificateData.getOrigin().intValue());
		return cv;
	}

	@Override
	public void removeCertificate(final CertificateMetadata certificateData) {
		// Matches the full stored issuer DN exactly, unlike findCertificate, which compares issuer
		// common names.
		databaseHelper.getDatabase().delete(Table.NAME, SELECTOR, getCertificateKey(certificateData));
	}

	@Override
	@Nullable
	public CertificateMetadata findCertificate(final String issuerCN, final BigInteger serialNumber) {
		// Filters on the serial column alone; the issuer is looked at only when more than one row
		// shares the serial.
		Cursor certificatesCursor = databaseHelper.getDatabase().query(Table.NAME, METADATA_PERSPECTIVE, 
				Table.FIELD_SERIAL + " = '" + serialNumber.toString() + '\'', null, null, null, null);
		if (certificatesCursor != null) {
			try {
				int count = certificatesCursor.getCount();
				if (count != 0 ) {
					// With exactly one row, that row is returned whatever its issuer, so issuerCN
					// is not checked in this case.
					if (count == 1) {
						if (certificatesCursor.moveToNext()) {
							return fromCursor(certificatesCursor);
						}
					} else {
						// several certificates share the serial number, pick the one whose issuer matches
						final boolean needToBeParsed = CertificateHelper.needToBeParsed(issuerCN);
						while (certificatesCursor.moveToNext()) {
							final String issuerDn = certificatesCursor.getString(certificatesCursor.getColumnIndex(Table.FIELD_ISSUER));
							if ((!needToBeParsed && CertificateHelper.isEqualCN(issuerCN, CertificateHelper.getCommonName(issuerDn)))
									|| CertificateHelper.isEqualCN(issuerCN, issuerDn)) {
								return fromCursor(certificatesCursor);
							}
						}
					}
				}
			} finally {
				certificatesCursor.close();
			}
		}

		return null;
	}

	@Override
	public String findAlias(final String issuerCN, final BigInteger serialNumber) {
		final CertificateMetadata metadata = findCertificate(issuerCN, serialNumber);
		return metadata == null ? null : metadata.getAlias();
	}

	@Override
	public void clear() {
		databaseHelper.getDatabase().delete(Table.NAME, null, null);
	}

	@Override
	public List<CertificateMetadata> getCertificates() {
		final List<CertificateMetadata> result = new ArrayList<>();

		final Cursor certCursor = databaseHelper.getDatabase().query(Table.NAME, METADATA_PERSPECTIVE, null, null,
				null, null, Table.FIELD_ALIAS);
		if (certCursor != null) {
			try {
				while (certCursor.moveToNext()) {
					result.add(fromCursor(certCursor));
				}
			} finally {
				certCursor.close();
			}
		}
		return result;
	}

	private static CertificateMetadata fromCursor(final Cursor cursor) {
		// Reverses certificateToContentValues: the decimal serial is parsed back, millisecond
		// values become Dates and the stored int becomes an Origin. Callers must pass a cursor
		// whose projection includes every METADATA_PERSPECTIVE column.
		return new CertificateMetadata(cursor.getString(cursor.getColumnIndex(Table.FIELD_ALIAS)),
				new BigInteger(cursor.getString(cursor.getColumnIndex(Table.FIELD_SERIAL))),
				cursor.getString(cursor.getColumnIndex(Table.FIELD_SUBJECT)),
				cursor.getString(cursor.getColumnIndex(Table.FIELD_ISSUER)),
				new Date(cursor.getLong(cursor.getColumnIndex(Table.FIELD_NOT_BEFORE))),
				new Date(cursor.getLong(cursor.getColumnIndex(Table.FIELD_NOT_AFTER))),
				Origin.fromInt(cursor.getInt(cursor.getColumnIndex(Table.FIELD_ORIGIN))));
	}

	@Override
	public void storeData(final CertificateMetadata metadata, final byte[] certificate, final String password) {
		final ContentValues cv = new ContentValues();
		cv.put(Table.FIELD_CONTENT, certificate);
		cv.put(Table.FIELD_PASS, password);

		// The update touches only an existing row with this issuer DN and serial; if
		// addCertificate has not stored one, nothing is written.
		databaseHelper.getDatabase().update(Table.NAME, cv, SELECTOR, getCertificateKey(metadata));
	}

	private static String[] getCertificateKey(final CertificateMetadata metadata) {
		// Order must match SELECTOR's placeholders: issuer DN first, then the serial in the same
		// decimal form that certificateToContentValues stores.
		return new String[] { metadata.getIssuerDN(), metadata.getSerialNumber().toString() };
	}

	@Nullable
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Some API actually rely on null as certificate data as indicator of absent certificate", 
					  value="PZLA_PREFER_ZERO_LENGTH_ARRAYS")
	@Override
	public byte[] getData(final CertificateMetadata metadata) {
		final Cursor cursor = databaseHelper.getDatabase().query(Table.NAME, DATA_PERSPECTIVE, SELECTOR, getCertificateKey(metadata), null, null, null,
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getBlob(cursor.getColumnIndex(Table.FIELD_CONTENT));
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}

	@Nullable
	@Override
	public String getPassword(final CertificateMetadata metadata) {
		final Cursor cursor = databaseHelper.getDatabase().query(Table.NAME, 
				PASSWORD_PERSPECTIVE, SELECTOR, getCertificateKey(metadata), null, null, null,
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndex(Table.FIELD_PASS));
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}
}
