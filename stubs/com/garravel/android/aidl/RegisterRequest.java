/*
 * Stand-in for the registration request of the mail client's MDM integration kit: who registers
 * (package and service of the side that asks) and whether it is an answer to a registration.
 */
package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterRequest implements Parcelable {
    public String agentPackageName;
    public String agentServiceClassName;
    public String clientName;
    public int isResponse;

    public RegisterRequest() {
    }

    private RegisterRequest(final Parcel in) {
        agentPackageName = in.readString();
        agentServiceClassName = in.readString();
        clientName = in.readString();
        isResponse = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(agentPackageName);
        out.writeString(agentServiceClassName);
        out.writeString(clientName);
        out.writeInt(isResponse);
    }

    public static final Creator<RegisterRequest> CREATOR = new Creator<RegisterRequest>() {
        @Override
        public RegisterRequest createFromParcel(final Parcel in) {
            return new RegisterRequest(in);
        }

        @Override
        public RegisterRequest[] newArray(final int size) {
            return new RegisterRequest[size];
        }
    };
}
