/*
 * Stand-in for the answer type of the mail client's MDM integration kit: a status (0 done) and a
 * text.
 */
package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceResponse implements Parcelable {
    public final int status;
    public final String message;

    public ServiceResponse(final int status, final String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(status);
        out.writeString(message);
    }

    public static final Creator<ServiceResponse> CREATOR = new Creator<ServiceResponse>() {
        @Override
        public ServiceResponse createFromParcel(final Parcel in) {
            return new ServiceResponse(in.readInt(), in.readString());
        }

        @Override
        public ServiceResponse[] newArray(final int size) {
            return new ServiceResponse[size];
        }
    };
}
