package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

/**
 * Bundles as bytes, for storing them.
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    public static String toHexString(final Bundle bundle) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return StringUtils.toHexString(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public static Bundle fromByteArray(final Context context, final byte[] bytes) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(context.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
