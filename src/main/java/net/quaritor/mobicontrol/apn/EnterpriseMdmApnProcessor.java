package net.quaritor.mobicontrol.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Access point names written straight into the telephony provider's carrier table, which a
 * platform-signed agent may change.
 */
public class EnterpriseMdmApnProcessor extends BaseApnProcessor {
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String PREFERRED_APN_ID = "apn_id";

    private final ContentResolver contentResolver;

    @Inject
    public EnterpriseMdmApnProcessor(final Context context, final ApnSettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, logger);
        this.contentResolver = context.getContentResolver();
    }

    @Override
    protected boolean addApn(final ApnSettings settings) {
        removeApn(settings);

        final ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.NAME, settings.getName());
        values.put(Telephony.Carriers.APN, settings.getApn());
        values.put(Telephony.Carriers.MCC, settings.getMcc());
        values.put(Telephony.Carriers.MNC, settings.getMnc());
        values.put(Telephony.Carriers.NUMERIC, settings.getMcc() + settings.getMnc());
        values.put(Telephony.Carriers.TYPE, settings.getType());
        values.put(Telephony.Carriers.USER, settings.getUser());
        values.put(Telephony.Carriers.PASSWORD, settings.getPassword());
        values.put(Telephony.Carriers.PROXY, settings.getProxy());
        values.put(Telephony.Carriers.PORT, settings.getPort());
        values.put(Telephony.Carriers.MMSC, settings.getMmsc());

        final Uri uri = contentResolver.insert(Telephony.Carriers.CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        if (settings.isPreferred()) {
            final ContentValues preferred = new ContentValues();
            preferred.put(PREFERRED_APN_ID, uri.getLastPathSegment());
            contentResolver.update(PREFERRED_APN_URI, preferred, null, null);
        }
        return true;
    }

    @Override
    protected boolean removeApn(final ApnSettings settings) {
        return contentResolver.delete(Telephony.Carriers.CONTENT_URI,
                Telephony.Carriers.APN + " = ? AND " + Telephony.Carriers.NUMERIC + " = ?",
                new String[]{settings.getApn(), settings.getMcc() + settings.getMnc()}) > 0;
    }
}
