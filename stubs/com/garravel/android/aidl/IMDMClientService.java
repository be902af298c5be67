/*
 * Stand-in for the interface of the mail client's MDM integration kit (its AIDL client service),
 * which the mail client vendor ships and the project lacks. The agent implements it to receive a
 * mail client's registration and configuration requests; Stub is the in-process binder.
 */
package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMDMClientService extends IInterface {
    ServiceResponse doRegister(RegisterRequest request) throws RemoteException;

    ServiceResponse configComplete(String configCorrelationId) throws RemoteException;

    ServiceResponse requestConfig() throws RemoteException;

    ServiceResponse doCommand(String command) throws RemoteException;

    abstract class Stub extends Binder implements IMDMClientService {
        private static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMClientService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMDMClientService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IMDMClientService) ? (IMDMClientService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
